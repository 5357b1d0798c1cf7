/* Stand-in for the TTS SDK's SpeechError (outside code that can't be had). */
package com.iflytek.speech;

public class SpeechError extends Exception {

	public SpeechError(String msg) {
		super(msg);
	}
}
