/*
 * Speech synthesizer player listener that keeps a reference to the VoicePlayer it was made for and
 * leaves every playback, progress and end callback empty, so player events cause no action.
 */
package com.ralvaro.taxi.utils;

import com.iflytek.speech.SpeechError;
import com.iflytek.speech.SynthesizerPlayerListener;

/**
 * 语音播放结束回调
 */
class PlayerCallbackAdapter implements SynthesizerPlayerListener {

	final VoicePlayer owner;

	PlayerCallbackAdapter(VoicePlayer player) {
		owner = player;
	}
	@Override
	public void onBufferPercent(int arg0, int arg1, int arg2) {}

	@Override
	public void onPlayBegin() {}

	@Override
	public void onPlayPaused() {}

	@Override
	public void onPlayPercent(int arg0, int arg1, int arg2) {}

	@Override
	public void onPlayResumed() {}

	@Override
	public void onEnd(SpeechError arg0) {
	}	
}
