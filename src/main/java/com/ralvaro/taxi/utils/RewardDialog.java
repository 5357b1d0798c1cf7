package com.ralvaro.taxi.utils;

import android.app.Dialog;
import android.content.Context;

/**
 * Plain Dialog with a caller-given style resource; RewardDialogBuilder uses it with the
 * dialog_custom_reward layout.
 */
public class RewardDialog extends Dialog {
	/**
	 * Creates a dialog window that uses a custom dialog style
	 * 
	 * @param context
	 *            The context in which the dialog should run. In particular, it
	 *            uses the window manager and theme from this context to present
	 *            its UI.
	 * 
	 * @param theme
	 *            A style resource describing the theme to use for the window.
	 */
	public RewardDialog(Context context, int theme) {
		super(context, theme);
	}

}
