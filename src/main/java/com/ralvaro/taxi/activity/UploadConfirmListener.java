package com.ralvaro.taxi.activity;

import android.content.DialogInterface;

/**
 * 确认上送("是")
 */
class UploadConfirmListener implements DialogInterface.OnClickListener {
	final ErrTraceActivity owner;

	UploadConfirmListener(ErrTraceActivity activity) {
		owner = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Uses the trace selected at click time, not one fixed when the listener was made.
		owner.uploadTrace(owner.selectedTrace);
	}
}
