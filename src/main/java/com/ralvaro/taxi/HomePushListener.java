/*
 * When a push message arrives, it stores the envelope in AppUtils.pushMessage and reveals the
 * message bar, tip image and message button on the home screen.
 */
package com.ralvaro.taxi;

import android.view.View;

import com.ralvaro.taxi.data.Envelope;
import com.ralvaro.taxi.receiver.PushMessage;
import com.ralvaro.taxi.utils.AppUtils;

/**
 * 新推送消息：显示消息栏和消息按钮
 */
class HomePushListener implements PushMessage.PushListener {
	final HomeActivity owner;

	HomePushListener(HomeActivity activity) {
		owner = activity;
	}

	@Override
	public void onPushMessage(Envelope message) {
		AppUtils.pushMessage = message;
		// The bar text comes from JxtApplication.pushMsg, not from the received envelope.
		owner.pushMsgText.setText(JxtApplication.pushMsg);
		owner.pushMsgLayout.setVisibility(View.VISIBLE);
		owner.msgTipsImage.setVisibility(View.VISIBLE);
		owner.msgButton.setVisibility(View.VISIBLE);
	}
}
