/*
 * Bridges a View click on the dialog's positive button to the builder's positiveListener, passing
 * the dialog and BUTTON_POSITIVE; it does not dismiss the dialog itself.
 */
package com.ralvaro.taxi.utils;

import android.content.DialogInterface;
import android.view.View;

class PositiveClickListener implements View.OnClickListener{
	private final ThemedDialog dialog ;
	final DialogBuilder builder;
	
	PositiveClickListener(DialogBuilder builder, ThemedDialog dialog){
		this.builder = builder;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		builder.positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
	}
}
