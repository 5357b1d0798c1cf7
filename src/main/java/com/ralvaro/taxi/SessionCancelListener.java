/*
 * Cancelling the dialog during online processing only shows a please-wait toast; nothing is
 * removed or stopped.
 */
package com.ralvaro.taxi;

import android.content.DialogInterface;

/**
 * 联机处理中取消：不中断联机，只提示
 */
class SessionCancelListener implements DialogInterface.OnCancelListener {
	final BaseActivity owner;

	SessionCancelListener(BaseActivity activity) {
		owner = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		owner.showToast("交易处理中,请稍后...");
	}
}
