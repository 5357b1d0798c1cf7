package com.ralvaro.taxi.activity;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 协议页面加载进度
 */
class LicenseChromeClient extends WebChromeClient {
	final LicenseActivity owner;

	LicenseChromeClient(LicenseActivity activity) {
		owner = activity;
	}

	@Override
	public void onProgressChanged(WebView view, int progress) {
		owner.progressBar.setProgress(progress);
		// At 100 the bar is hidden, and nothing here shows it again.
		if (progress == 100) {
			owner.progressBar.setVisibility(View.GONE);
		}
	}
}
