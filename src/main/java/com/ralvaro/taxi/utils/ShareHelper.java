package com.ralvaro.taxi.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 分享：系统分享选择器
 */
public class ShareHelper {

	private final Context context;

	public ShareHelper(Context context) {
		this.context = context;
	}

	/**
	 * @param title 选择器标题
	 * @param subject 主题
	 * @param text 内容
	 * @param imageUri 图片，为空时只分享文字
	 */
	public void share(String title, String subject, String text, Uri imageUri) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		if (imageUri == null) {
			intent.setType("text/plain");
		} else {
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_STREAM, imageUri);
		}
		Intent chooser = Intent.createChooser(intent, title);
		// context may not be an Activity, and starting an activity from a non-Activity context
		// without this flag throws.
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(chooser);
	}
}
