/*
 * Collects a title, message, button labels with listeners and cancel settings through chained
 * setters; create() then inflates dialog_custom into a ThemedDialog and fills it from those
 * fields. A button with no label is hidden. A labelled one gets a PositiveClickListener or
 * NegativeClickListener only when a listener was also given, and those read the listener from this
 * builder when clicked. A set message goes into the message view, and only without one does a
 * contentView replace the content area. On API 14 and above the two button setters write into each
 * other's slots.
 */
package com.ralvaro.taxi.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.os.Build.VERSION;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvaro.taxi.R;

public class DialogBuilder {
	private String title;
	private String message;
	private String positiveText;
	private String negativeText;
	
	/**
	 * Package-visible for the click listener classes, which read the field at click time, so the
	 * listener called is whatever the field holds then.
	 */
	DialogInterface.OnClickListener positiveListener;
	DialogInterface.OnClickListener negativeListener;
	
	private View contentView;
	private View customView;
	
	/**
	 * Boxed and defaulted to false; create() unboxes it, so passing null to setCancelable makes
	 * create() throw NullPointerException.
	 */
	private Boolean cancelable;
	private OnCancelListener cancelListener;

	private Context context;

	public DialogBuilder(Context context) {
		this.context = context;
		this.cancelable = false;
	}

	public DialogBuilder setMessage(String message) {
		this.message = message;
		return this;
	}

	public DialogBuilder setTitle(String title) {
		this.title = title;
		return this;
	}

	public DialogBuilder setCancelable(Boolean cancelable) {
		this.cancelable = cancelable;
		return this;
	}

	public DialogBuilder setOnCancelListener(
			DialogInterface.OnCancelListener cancelListener) {
		this.cancelListener = cancelListener;
		return this;
	}

	/**
	 * Below API 14 the label and listener fill the positive slot; from 14 on they fill the
	 * negative slot, so this button is drawn as the negative one. setNegativeButton mirrors this.
	 */
	public DialogBuilder setPositiveButton(int resourceId,
			DialogInterface.OnClickListener listener) {
		
		if (VERSION.SDK_INT < 14) { // Older than ICS
			this.positiveText = (String) context.getText(resourceId);
			this.positiveListener = listener;
		}else{
			this.negativeText = (String) context.getText(resourceId);
			this.negativeListener = listener;
		}
		
		return this;
	}

	public DialogBuilder setNegativeButton(int resourceId,
			DialogInterface.OnClickListener listener) {
		
		if (VERSION.SDK_INT < 14) { // Older than ICS
			this.negativeText = (String) context.getText(resourceId);
			this.negativeListener = listener;
		}else{
			this.positiveText = (String) context.getText(resourceId);
			this.positiveListener = listener;
		}
		
		return this;
	}

	public ThemedDialog create(){
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		ThemedDialog dialog = new ThemedDialog(context,
				R.style.Dialog);
		
		// Inflated with a null parent; the width and height come from the params given to
		// addContentView.
		View layout = inflater.inflate(R.layout.dialog_custom, null);
		
		dialog.addContentView(layout, new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		((TextView) layout.findViewById(R.id.title)).setText(this.title);
		
		dialog.setCancelable(this.cancelable);
		dialog.setOnCancelListener(this.cancelListener);
		
		if (this.positiveText != null) {
			((Button) layout.findViewById(R.id.positiveButton))
					.setText(this.positiveText);
			// A button with a label but no listener stays visible with no click handler from this
			// builder.
			if (this.positiveListener != null) {
				((Button) layout.findViewById(R.id.positiveButton))
						.setOnClickListener(new PositiveClickListener(this,dialog));
			}
		} else {
			// if no confirm button just set the visibility to GONE
			layout.findViewById(R.id.positiveButton).setVisibility(
					View.GONE);
		}

		// set the cancel button
		if (this.negativeText != null) {
			((Button) layout.findViewById(R.id.negativeButton))
					.setText(this.negativeText);
			if (this.negativeListener != null) {
				((Button) layout.findViewById(R.id.negativeButton))
						.setOnClickListener(new NegativeClickListener(this,dialog));
			}
		} else {
			// if no cancel button just set the visibility to GONE
			layout.findViewById(R.id.negativeButton).setVisibility(
					View.GONE);
		}

		// set the content message
		if (this.message != null) {
			((TextView) layout.findViewById(R.id.message)).setText(this.message);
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

		// set the custom view
		if(this.customView != null){
			((LinearLayout) layout.findViewById(R.id.dialog_body))
					.removeAllViews();
			((LinearLayout) layout.findViewById(R.id.dialog_body)).addView(
					this.customView, new LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT));
		}

		dialog.setContentView(layout);
		return dialog;
	}
	
	
}
