package com.ralvaro.taxi.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralvaro.taxi.JxtApplication;
import com.ralvaro.taxi.data.Envelope;
import com.ralvaro.taxi.storage.PushMsgDao;

/**
 * 推送消息接收：保存消息并通知当前监听者
 */
public class PushMessage extends BroadcastReceiver {

	public static final String ACTION = "com.ralvaro.taxi.PUSH_MESSAGE";

	/**
	 * 新消息监听
	 */
	public interface PushListener {
		void onPushMessage(Envelope message);
	}

	/**
	 * Only one listener is held at a time. Setting a new one replaces the old, and null removes
	 * it.
	 */
	private static PushListener listener;

	public static void setListener(PushListener l) {
		listener = l;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Envelope msg = new Envelope();
		// getStringExtra returns null for a missing extra, and that null is stored as is.
		msg.setMsgNo(intent.getStringExtra("msgno"));
		msg.setType(intent.getStringExtra("type"));
		msg.setTitle(intent.getStringExtra("title"));
		msg.setContent(intent.getStringExtra("content"));
		msg.setTime(intent.getStringExtra("time"));
		// 1: 未读
		msg.setFlag("1");
		msg.setRemarks("");
		// The message is saved before any listener runs, so it is kept even when nobody is
		// listening.
		new PushMsgDao(context).saveMsg(msg);
		// These static flags are set on every push, whether or not a listener is set.
		JxtApplication.hasPushMsg = true;
		JxtApplication.pushMsg = msg.getTitle();
		if (listener != null) {
			listener.onPushMessage(msg);
		}
	}
}
