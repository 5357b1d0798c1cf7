package com.ralvaro.taxi;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;

import com.ralvaro.taxi.activity.DepositActivity;
import com.ralvaro.taxi.activity.DevMgrActivity;
import com.ralvaro.taxi.activity.LoadActivity;
import com.ralvaro.taxi.activity.MchtDetailActivity;
import com.ralvaro.taxi.activity.PaymentActivity;
import com.ralvaro.taxi.activity.QueryActivity;
import com.ralvaro.taxi.activity.SecurityActivity;

/**
 * 主界面：首页、帐单、我的、更多
 */
public class MainActivity extends TabActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		TabHost tabHost = getTabHost();
		tabHost.addTab(tabHost.newTabSpec("home").setIndicator("首页")
				.setContent(new Intent(this, HomeActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("bill").setIndicator("帐单")
				.setContent(new Intent(this, BillsActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("self").setIndicator("我的").setContent(R.id.self_menu));
		tabHost.addTab(tabHost.newTabSpec("more").setIndicator("更多").setContent(R.id.more_menu));
		int[] rows = { R.id.menu_mcht_info, R.id.menu_query, R.id.menu_load, R.id.menu_deposit, R.id.menu_payment,
				R.id.menu_device, R.id.menu_security, R.id.menu_about };
		for (int id : rows) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View view) {
		Class target = null;
		switch (view.getId()) {
		case R.id.menu_mcht_info:
			target = MchtDetailActivity.class;
			break;
		case R.id.menu_query:
			target = QueryActivity.class;
			break;
		case R.id.menu_load:
			target = LoadActivity.class;
			break;
		case R.id.menu_deposit:
			target = DepositActivity.class;
			break;
		case R.id.menu_payment:
			target = PaymentActivity.class;
			break;
		case R.id.menu_device:
			target = DevMgrActivity.class;
			break;
		case R.id.menu_security:
			target = SecurityActivity.class;
			break;
		case R.id.menu_about:
			target = AboutActivity.class;
			break;
		}
		startActivity(new Intent(this, target));
	}
}
