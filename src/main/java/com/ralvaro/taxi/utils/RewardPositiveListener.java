/*
 * Bridges a View click on the reward dialog's positive button to the builder's positiveListener,
 * passing the dialog and BUTTON_POSITIVE; it does not dismiss the dialog.
 */
package com.ralvaro.taxi.utils;

import android.content.DialogInterface;
import android.view.View;

class RewardPositiveListener implements View.OnClickListener {
	private final RewardDialog dialog;
	final RewardDialogBuilder builder;

	RewardPositiveListener(RewardDialogBuilder builder, RewardDialog dialog) {
		this.builder = builder;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		builder.positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
	}
}
