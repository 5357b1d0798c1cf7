/*
 * Positive button of the sign-in exit prompt: it finishes the sign-in activity without saving or
 * clearing anything first.
 */
package com.ralvaro.taxi.activity;

import android.content.DialogInterface;

/**
 * 确认退出
 */
class ExitConfirmListener implements DialogInterface.OnClickListener {
	final SigninActivity owner;

	ExitConfirmListener(SigninActivity activity) {
		owner = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.finish();
	}
}
