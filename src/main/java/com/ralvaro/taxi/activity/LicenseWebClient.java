package com.ralvaro.taxi.activity;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 协议页面在本页打开，加载完隐藏进度条
 */
class LicenseWebClient extends WebViewClient {
	final LicenseActivity owner;

	LicenseWebClient(LicenseActivity activity) {
		owner = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Every link opens in this same WebView. Returning true stops the default handling.
		view.loadUrl(url);
		return true;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		owner.progressBar.setVisibility(View.GONE);
	}
}
