/*
 * Dialog button handler that only dismisses its dialog, so the call prompt closes without dialing.
 */
package com.ralvaro.taxi;

import android.content.DialogInterface;

/**
 * 取消拨号
 */
class CancelCallListener implements DialogInterface.OnClickListener {
	final AboutActivity owner;

	CancelCallListener(AboutActivity activity) {
		owner = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
