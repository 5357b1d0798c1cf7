/*
 * Builds a ProgressDialog from the dialog_progress layout. Chained setters store the title,
 * message and cancel settings, and create() inflates the layout, fills the title and scrollable
 * message views and applies the cancel settings. create() also stores both views in
 * ProgressDialog's static fields, so each call repoints them at the newest dialog's views.
 */
package com.ralvaro.taxi.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvaro.taxi.R;

public class ProgressDialogBuilder {

	private String title;
	private String message;

	private View contentView;

	/**
	 * Primitive, so it starts false; setCancelable unboxes its Boolean argument into it and throws
	 * NullPointerException on null.
	 */
	private boolean cancelable;
	private OnCancelListener cancelListener;

	private Context context;

	public ProgressDialogBuilder(Context context) {
		this.context = context;
	}

	public ProgressDialogBuilder setMessage(String message) {
		this.message = message;
		return this;
	}

	public ProgressDialogBuilder setTitle(String title) {
		this.title = title;
		return this;
	}

	public ProgressDialogBuilder setCancelable(Boolean cancelable) {
		this.cancelable = cancelable;
		return this;
	}

	public ProgressDialogBuilder setOnCancelListener(DialogInterface.OnCancelListener cancelListener) {
		this.cancelListener = cancelListener;
		return this;
	}


	public ProgressDialog create(){
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		ProgressDialog dialog = new ProgressDialog(context,
				R.style.Dialog);

		// Inflated without a parent; the layout params come from addContentView.
		View layout = inflater.inflate(R.layout.dialog_progress, null);

		dialog.addContentView(layout, new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		ProgressDialog.titleView = (TextView) layout.findViewById(R.id.progress_title);
		ProgressDialog.titleView.setText(this.title);

		// The message view scrolls its text through ScrollingMovementMethod, so long messages stay
		// inside the dialog. When message is null, the view shows empty text, and a contentView,
		// if present, fills the content area instead.
		ProgressDialog.messageView = (TextView) layout.findViewById(R.id.progress_message);
		ProgressDialog.messageView.setText(this.message);
		((TextView) layout.findViewById(R.id.progress_message))
				.setMovementMethod(ScrollingMovementMethod.getInstance());



		dialog.setCancelable(this.cancelable);
		dialog.setOnCancelListener(this.cancelListener);

		// set the content message
		if (this.message != null) {
			((TextView) layout.findViewById(R.id.progress_message)).setText(this.message);
		} else if (this.contentView != null) {
			// if no message set
			// add the contentView to the content area
			((LinearLayout) layout.findViewById(R.id.content))
					.removeAllViews();
			((LinearLayout) layout.findViewById(R.id.content)).addView(
					this.contentView, new LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT));
		}


		dialog.setContentView(layout);
		return dialog;
	}

}
