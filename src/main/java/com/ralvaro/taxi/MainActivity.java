/*
 * Main tab screen. The home and bill tabs open their own screens, the self and more tabs switch
 * which of two in-page menus is visible, and each menu row opens its activity. On creation it
 * launches the home screen at once. If the gesture lock is enabled and a pattern is saved, it also
 * launches the unlock screen on top.
 */
package com.ralvaro.taxi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ralvaro.taxi.activity.DepositActivity;
import com.ralvaro.taxi.activity.DevMgrActivity;
import com.ralvaro.taxi.activity.LoadActivity;
import com.ralvaro.taxi.activity.MchtDetailActivity;
import com.ralvaro.taxi.activity.PaymentActivity;
import com.ralvaro.taxi.activity.QueryActivity;
import com.ralvaro.taxi.activity.SecurityActivity;

/**
 * 主界面：底部页签首页、帐单、我的、更多；我的、更多是菜单，首页、帐单打开各自界面
 */
public class MainActivity extends Activity implements View.OnClickListener {

	private View selfMenu;
	private View moreMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		selfMenu = findViewById(R.id.self_menu);
		moreMenu = findViewById(R.id.more_menu);
		// Each id here gets this activity as its click listener, so a new tab or menu row must be
		// added both here and in onClick.
		int[] rows = { R.id.tab_home, R.id.tab_bill, R.id.tab_self, R.id.tab_more, R.id.menu_mcht_info, R.id.menu_query,
				R.id.menu_load, R.id.menu_deposit, R.id.menu_payment, R.id.menu_device, R.id.menu_security,
				R.id.menu_about };
		for (int id : rows) {
			findViewById(id).setOnClickListener(this);
		}
		// 登录后首先进入首页，设置了手势密码时先解锁
		startActivity(new Intent(this, HomeActivity.class));
		JxtApplication app = (JxtApplication) getApplication();
		// Started after HomeActivity so that the unlock screen sits above it. Both conditions must
		// hold: an enabled flag with no saved pattern skips the lock.
		if (app.isGestureEnabled() && UnlockGestureActivity.hasGesturePassword()) {
			startActivity(new Intent(this, UnlockGestureActivity.class));
		}
	}

	@Override
	public void onClick(View view) {
		Class target = null;
		switch (view.getId()) {
		case R.id.tab_home:
			target = HomeActivity.class;
			break;
		case R.id.tab_bill:
			target = BillsActivity.class;
			break;
		case R.id.tab_self:
			// The two menus exclude each other: showing one hides the other, and no activity
			// starts.
			selfMenu.setVisibility(View.VISIBLE);
			moreMenu.setVisibility(View.GONE);
			return;
		case R.id.tab_more:
			selfMenu.setVisibility(View.GONE);
			moreMenu.setVisibility(View.VISIBLE);
			return;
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
		// Each registered id either returns early or sets target before this point.
		startActivity(new Intent(this, target));
	}
}
