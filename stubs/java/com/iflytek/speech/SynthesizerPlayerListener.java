/* Stand-in for the TTS SDK's SynthesizerPlayerListener (outside code that can't be had). */
package com.iflytek.speech;

public interface SynthesizerPlayerListener {

	void onBufferPercent(int percent, int beginPos, int endPos);

	void onPlayBegin();

	void onPlayPaused();

	void onPlayPercent(int percent, int beginPos, int endPos);

	void onPlayResumed();

	void onEnd(SpeechError error);
}
