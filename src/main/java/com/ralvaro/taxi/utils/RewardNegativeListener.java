/*
 * Bridges a View click on the reward dialog's negative button to the builder's negativeListener,
 * passing the dialog and BUTTON_NEGATIVE; it does not dismiss the dialog.
 */
package com.ralvaro.taxi.utils;

import android.content.DialogInterface;
import android.view.View;

class RewardNegativeListener implements View.OnClickListener {
	private final RewardDialog dialog;
	final RewardDialogBuilder builder;

	RewardNegativeListener(RewardDialogBuilder builder, RewardDialog dialog) {
		this.builder = builder;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		builder.negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
	}
}
