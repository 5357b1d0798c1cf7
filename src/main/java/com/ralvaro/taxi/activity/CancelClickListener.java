package com.ralvaro.taxi.activity;

import android.content.DialogInterface;

/**
 * 确认上送("是")
 */
class CancelClickListener implements DialogInterface.OnClickListener {
	final ErrTraceActivity owner;

	CancelClickListener(ErrTraceActivity activity) {
		owner = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.uploadTrace(owner.selectedTrace);
	}
}
