package com.ralvaro.taxi.utils;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

/**
 * The static views point at the most recently created progress dialog, so a second create replaces
 * them for all callers.
 */
public class ProgressDialog extends Dialog {

	static TextView titleView;
	static TextView messageView;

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
	public ProgressDialog(Context context, int theme) {
		super(context, theme);
	}

}
