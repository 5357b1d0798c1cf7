/*
 * Dialog button handler that calls the stored phone number with an ACTION_CALL intent and a tel:
 * URI.
 */
package com.ralvaro.taxi;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * 拨打客服电话
 */
class CallClickListener implements DialogInterface.OnClickListener {
	final AboutActivity owner;
	final String phone;

	CallClickListener(AboutActivity activity, String phone) {
		owner = activity;
		this.phone = phone;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// ACTION_CALL places the call directly rather than opening the dialer, so the CALL_PHONE
		// permission is required.
		owner.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone)));
	}
}
