package com.ralvaro.taxi.activity;

import android.content.DialogInterface;

/**
 * 不上送("否")
 */
class UploadCancelListener implements DialogInterface.OnClickListener {
	final ErrTraceActivity owner;

	UploadCancelListener(ErrTraceActivity activity) {
		owner = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only closes the dialog, so the trace stays unsent.
		dialog.dismiss();
	}
}
