/*
 * Stand-in for the TTS SDK's SynthesizerPlayer (outside code that can't be had): it logs what it would say,
 * keeps the last text, and calls the listener back as the SDK would (begin, then end).
 */
package com.iflytek.speech;

import android.content.Context;
import android.util.Log;

public class SynthesizerPlayer {

	private static String lastText;
	private String voiceName;

	public static SynthesizerPlayer createSynthesizerPlayer(Context context, String params) {
		return new SynthesizerPlayer();
	}

	/** what the player said last */
	public static String getLastText() {
		return lastText;
	}

	public void setVoiceName(String name) {
		this.voiceName = name;
	}

	/**
	 * In this stub speed is ignored, unlike the SDK's player, which applies it.
	 */
	public void setSpeed(int speed) {
	}

	public void setVolume(int volume) {
	}

	public void setBackgroundSound(String sound) {
	}

	public void playText(String text, String params, SynthesizerPlayerListener listener) {
		lastText = text;
		Log.i("TTS", voiceName + ": " + text);
		listener.onPlayBegin();
		listener.onEnd(null);
	}

	public void cancel() {
	}
}
