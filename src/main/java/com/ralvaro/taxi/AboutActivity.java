/*
 * Shows an about screen with the app version and clickable rows for phone, website, update check,
 * share and license terms, all routed through one onClick switch on the view id. Title bar
 * widgets, the updater and the application object are inherited from BaseActivity, so they exist
 * only once super.onCreate has run. A RESULT_OK returned from the license screen records
 * acceptance of the agreement in the application.
 */
package com.ralvaro.taxi;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralvaro.taxi.activity.LicenseActivity;
import com.ralvaro.taxi.upgrade.UpdateManager;
import com.ralvaro.taxi.utils.ShareHelper;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

	final static String TAG=AboutActivity.class.getSimpleName();
	private TextView versionText;
	private FrameLayout telephoneLayout;
	private TextView telephoneText;
	private FrameLayout websiteLayout;
	private TextView websiteText;
	private FrameLayout checkUpdateLayout;
	private TextView licenseText;
	private Button shareButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_about);
		initViews();
	}

	/**
	 * leftButton and titleText are BaseActivity fields, so other BaseActivity code sees the views
	 * assigned here.
	 */
	private void initViews() {
		leftButton=(ImageButton)findViewById(R.id.title_btn_left);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);
		
		titleText=(TextView)findViewById(R.id.titleText);
		
		titleText.setText("关于我们");
		
		shareButton=(Button)findViewById(R.id.title_btn_right);
		shareButton.setVisibility(View.VISIBLE);
		shareButton.setText("分享");
		shareButton.setOnClickListener(this);
		
		
		telephoneLayout=(FrameLayout)findViewById(R.id.telephone_layout);
		telephoneLayout.setOnClickListener(this);
		telephoneText=(TextView) findViewById(R.id.telephone_textview);
		
		websiteLayout=(FrameLayout)findViewById(R.id.website_layout);
		websiteLayout.setOnClickListener(this);
		websiteText=(TextView)findViewById(R.id.weburl_textview);
		
		checkUpdateLayout=(FrameLayout)findViewById(R.id.checkforupdate_layout);
		checkUpdateLayout.setOnClickListener(this);
		versionText=(TextView)findViewById(R.id.cma_version_code);
		
		// The version shown comes from UpdateManager and is prefixed with "Ver: ".
		versionText.setText("Ver: " + UpdateManager.getVersionName(this));
		
		licenseText=(TextView)findViewById(R.id.licenseTerm_text);
		licenseText.setOnClickListener(this);
	}
	
	/**
	 * The confirm label goes on the negative button and the cancel label on the positive one, so
	 * CallClickListener runs from the negative slot; keep each listener with its label if the
	 * buttons change.
	 */
	protected void showCallConfirm(String phone){
		AlertDialog.Builder builder = new AlertDialog.Builder(this); 	
	    builder.setTitle("提醒"); 	
	    builder.setMessage("您确定要拨号给"+phone+"吗?"); 	
	    builder.setNegativeButton("确定",new CallClickListener(this,phone)); 	
	    builder.setPositiveButton("取消", new CancelCallListener(this));		
	    builder.create().show(); 	
	}
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.title_btn_left:
			this.finish();
			break;
		case R.id.title_btn_right:
			new ShareHelper(this).share(getTitle().toString(), "好友推荐", getString(R.string.about_share),null);
			break;
		case R.id.checkforupdate_layout:
			// upgrader is created in BaseActivity.onCreate, so this works only after the base
			// onCreate has run.
			upgrader.start2(new CheckUpdateListener(this));
			break;
		case R.id.telephone_layout:
			// The number comes straight from the displayed text, trimmed of surrounding
			// whitespace.
			showCallConfirm(telephoneText.getText().toString().trim());
			break;
		case R.id.website_layout:
        	// The displayed text is parsed as-is into the Uri handed to ACTION_VIEW.
        	Uri uri = Uri.parse(websiteText.getText().toString());  
        	startActivity(new Intent(Intent.ACTION_VIEW, uri));
        	break;
		case R.id.licenseTerm_text:
			Intent intent = new Intent(this, LicenseActivity.class);
			// Request code 0; the result arrives in onActivityResult below.
			startActivityForResult(intent, 0);
			break;
		default:
			break;
		}
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 同意服务协议后不再询问
		if (resultCode == RESULT_OK) {
			app.setAgreementAccepted(true);
		}
	}
}
