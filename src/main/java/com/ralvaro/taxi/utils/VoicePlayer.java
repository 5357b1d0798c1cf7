/*
 * Speaks text through a synthesizer created in the constructor. Speech is off until
 * setEnabled(true); each speak call reapplies voice, speed, volume and background settings before
 * playing, and stop cancels playback.
 */
package com.ralvaro.taxi.utils;

import android.content.Context;

import com.iflytek.speech.SynthesizerPlayer;

public class VoicePlayer {
	private Context context = null;
	private SynthesizerPlayer synthesizer;
	
	private boolean enabled = false;
	
	public VoicePlayer(Context context) {
		this.context = context;
		if (synthesizer == null) {
			synthesizer = SynthesizerPlayer.createSynthesizerPlayer(this.context, "appid=YOUR_APP_ID");
		}
	}
	
	public void speak(String text) {
		// While disabled, calls return before touching the synthesizer.
		if (this.enabled == false) {
			return;
		}
		// 设置合成语音支持 局部参数，详见API文档
		synthesizer.setVoiceName("xiaoyan");
		synthesizer.setSpeed(50);
		synthesizer.setVolume(50);
		synthesizer.setBackgroundSound("0");
		synthesizer.playText(text, null, new PlayerCallbackAdapter(this));
	}
	
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	public void stop() {
		if (synthesizer != null) {
			synthesizer.cancel();
		}
	}
}
