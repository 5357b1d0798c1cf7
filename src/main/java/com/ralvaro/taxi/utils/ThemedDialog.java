package com.ralvaro.taxi.utils;

import android.app.Dialog;
import android.content.Context;

/**
 * Plain Dialog created with a caller-given style resource, so the builders can apply their own
 * theme.
 */
public class ThemedDialog extends Dialog {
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
	public ThemedDialog(Context context, int theme) {
		super(context, theme);
	}
	
}
