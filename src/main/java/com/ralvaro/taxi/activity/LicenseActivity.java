/*
 * Shows the service agreement from the URL in R.string.agreement in a WebView and reports the
 * user's choice to the calling activity. The agree and refuse bar is shown only while the
 * application has not recorded acceptance. Agree returns RESULT_OK and refuse returns
 * RESULT_CANCELED. The back button finishes without setting a result, so the caller gets the
 * default RESULT_CANCELED.
 */
package com.ralvaro.taxi.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralvaro.taxi.BaseActivity;
import com.ralvaro.taxi.JxtApplication;
import com.ralvaro.taxi.R;

public class LicenseActivity extends BaseActivity implements	View.OnClickListener {
	private WebView webView; 
	ProgressBar progressBar;
	private LinearLayout bottomLayout;
	private Button agreeButton;
	private Button refuseButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_license);
		initViews();
	}
	
	private void initViews() {
		titleText = (TextView)this.findViewById(R.id.titleText);
		titleText.setText("服务协议");
		leftButton = (ImageButton) this.findViewById(R.id.title_btn_left);
		leftButton.setOnClickListener(this);
		
		webView = (WebView) findViewById(R.id.browser_web);		
		progressBar = (ProgressBar) findViewById(R.id.browser_progress);	
		progressBar.setVisibility(View.VISIBLE);
		bottomLayout = (LinearLayout) findViewById(R.id.browser_bottom_layout);
		
		// Once the agreement is accepted the page is read-only, because the bar with the two
		// buttons is hidden.
		if (!JxtApplication.getInstance().isAgreementAccepted())
			bottomLayout.setVisibility(View.VISIBLE);
		else
			bottomLayout.setVisibility(View.GONE);
		
		agreeButton = (Button) findViewById(R.id.agreeButton);
		agreeButton.setOnClickListener(this);
		
		refuseButton = (Button) findViewById(R.id.refuseButton);
		refuseButton.setOnClickListener(this);		
		
		loadAgreement();
	}
	
	private void loadAgreement() {
		// The clients and JavaScript are set before loadUrl so they apply to the first page load.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new LicenseWebClient(this));
		webView.setWebChromeClient(new LicenseChromeClient(this));		
		webView.loadUrl(getString(R.string.agreement));
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.refuseButton:
			finishWithResult(Activity.RESULT_CANCELED);
			break;
		case R.id.agreeButton:
			finishWithResult(Activity.RESULT_OK);
			break;
		case R.id.title_btn_left:
			finish();
			break;
		}
	}

	/**
	 * The result is set before finish so the caller receives it.
	 */
	private void finishWithResult(int result) {
		setResult(result, null);
		finish();
	}	
}
