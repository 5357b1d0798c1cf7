/*
 * Removes progress dialog 2001 and shows it again with the new message.
 */
package com.ralvaro.taxi;

/**
 * 联机前重新显示进度框
 */
public class PostTradeRunnable implements Runnable {
	final BaseActivity owner;
	final String message;

	protected PostTradeRunnable(BaseActivity activity, String message) {
		owner = activity;
		this.message = message;
	}

	@Override
	public void run() {
		owner.removeDialog(2001);
		owner.showMessageDialog(2001, null, message);
	}
}
