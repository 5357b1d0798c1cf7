/*
 * Negative button of the sign-in exit prompt: it dismisses the prompt and leaves the sign-in
 * screen open.
 */
package com.ralvaro.taxi.activity;

import android.content.DialogInterface;

/**
 * 取消退出
 */
class ExitCancelListener implements DialogInterface.OnClickListener {
	final SigninActivity owner;

	ExitCancelListener(SigninActivity activity) {
		owner = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
