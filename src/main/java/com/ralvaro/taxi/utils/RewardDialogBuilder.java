/*
 * Builds a RewardDialog from the dialog_custom_reward layout in the same way DialogBuilder builds
 * its dialog. Chained setters fill fields, and create() sets the title, cancel settings, buttons
 * and content, hiding any button that has no label. It offers only setPositiveButton, which fills
 * the positive slot below API 14 and the negative slot from 14 on, so on newer devices the single
 * labelled button shows as the negative one and the positive button is hidden. Clicks reach the
 * stored listeners through RewardPositiveListener and RewardNegativeListener.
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

public class RewardDialogBuilder {
	private String title;
	private String message;
	private String positiveText;
	private String negativeText;

	/**
	 * Package-visible so RewardPositiveListener and RewardNegativeListener can read them at click
	 * time.
	 */
	DialogInterface.OnClickListener positiveListener;
	DialogInterface.OnClickListener negativeListener;

	private View contentView;
	private View customView;

	/**
	 * Boxed and defaulted to false; a null passed to setCancelable makes create() throw when it
	 * unboxes the value.
	 */
	private Boolean cancelable;
	private OnCancelListener cancelListener;

	private Context context;

	public RewardDialogBuilder(Context context) {
		this.context = context;
		this.cancelable = false;
	}

	public RewardDialogBuilder setMessage(String message) {
		this.message = message;
		return this;
	}

	public RewardDialogBuilder setTitle(String title) {
		this.title = title;
		return this;
	}

	public RewardDialogBuilder setCancelable(Boolean cancelable) {
		this.cancelable = cancelable;
		return this;
	}

	public RewardDialogBuilder setOnCancelListener(
			DialogInterface.OnCancelListener cancelListener) {
		this.cancelListener = cancelListener;
		return this;
	}

	public RewardDialogBuilder setPositiveButton(int resourceId,
			DialogInterface.OnClickListener listener) {

		// On API 19, for instance, negativeText and negativeListener are set here while
		// positiveText stays null.
		if (VERSION.SDK_INT < 14) { // Older than ICS
			this.positiveText = (String) context.getText(resourceId);
			this.positiveListener = listener;
		}else{
			this.negativeText = (String) context.getText(resourceId);
			this.negativeListener = listener;
		}

		return this;
	}

	public RewardDialog create(){
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		RewardDialog dialog = new RewardDialog(context,
				R.style.Dialog);

		// Inflated with a null parent; the match-parent width comes from addContentView.
		View layout = inflater.inflate(R.layout.dialog_custom_reward, null);

		dialog.addContentView(layout, new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		((TextView) layout.findViewById(R.id.title)).setText(this.title);

		dialog.setCancelable(this.cancelable);
		dialog.setOnCancelListener(this.cancelListener);

		// A label without a listener shows the button but gives it no click handler from this
		// builder.
		if (this.positiveText != null) {
			((Button) layout.findViewById(R.id.positiveButton))
					.setText(this.positiveText);
			if (this.positiveListener != null) {
				((Button) layout.findViewById(R.id.positiveButton))
						.setOnClickListener(new RewardPositiveListener(this,dialog));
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
						.setOnClickListener(new RewardNegativeListener(this,dialog));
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
