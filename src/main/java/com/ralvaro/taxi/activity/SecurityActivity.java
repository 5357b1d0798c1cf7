/*
 * Settings screen for the operator's security and convenience options: a link to password change,
 * the gesture-lock switch with its gesture-password row, and toggles for auto login, voice prompts
 * and quick confirm. The gesture switch is handled in onClick. The other three toggles report
 * through onCheckedChanged, which writes the new value to the app or to static fields of
 * JxtApplication and then calls app.saveConfig. Tapping the gesture-password row asks for the
 * login password in a dialog, and its OK button is handled by GesturePasswordListener.
 */
package com.ralvaro.taxi.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ralvaro.taxi.BaseActivity;
import com.ralvaro.taxi.JxtApplication;
import com.ralvaro.taxi.R;
import com.ralvaro.taxi.UnlockGestureActivity;

/**
 * 安全管理
 */
public class SecurityActivity extends BaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {
	private TextView titleTextView;
	private LinearLayout userPwdLayout;
	private LinearLayout gesturePwdLayout;
	private ToggleButton gestureSwitch;
	private ToggleButton autoLoginToggle;
	private ToggleButton voiceToggle;
	private ToggleButton quickConfirmToggle;
	private final String tag = SecurityActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_security);
		initViews();
	}

	private void initViews() {
		titleTextView = (TextView) findViewById(R.id.titleText);
		titleTextView.setText("安全管理");

		leftButton = (ImageButton) findViewById(R.id.title_btn_left);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);

		userPwdLayout = (LinearLayout) findViewById(R.id.user_pwd_loyout);
		userPwdLayout.setOnClickListener(this);

		gesturePwdLayout = (LinearLayout) findViewById(R.id.gesture_pwd_layout);
		gesturePwdLayout.setOnClickListener(this);

		gestureSwitch = (ToggleButton) findViewById(R.id.gesture_switch_toggle);
		// The gesture switch uses a click listener rather than a checked-change listener, so the
		// setChecked calls below do not clear the stored gesture.
		gestureSwitch.setOnClickListener(this);
		// Gesture lock counts as on only when the app flag is set and a gesture password is
		// stored; otherwise the flag is forced off so that both agree.
		if (app.isGestureEnabled() && UnlockGestureActivity.hasGesturePassword()) {
			gestureSwitch.setChecked(true);
			gesturePwdLayout.setVisibility(View.VISIBLE);
		} else {
			gestureSwitch.setChecked(false);
			app.setGestureEnabled(false);
			gesturePwdLayout.setVisibility(View.GONE);
		}

		autoLoginToggle = (ToggleButton) findViewById(R.id.auto_login_toggle);
		// The listener is attached before setChecked, so restoring a value that differs from the
		// layout's initial state fires onCheckedChanged and saves the same value again.
		autoLoginToggle.setOnCheckedChangeListener(this);
		autoLoginToggle.setChecked(app.isAutoLogin());

		voiceToggle = (ToggleButton) findViewById(R.id.voice_enabled_toggle);
		voiceToggle.setOnCheckedChangeListener(this);
		voiceToggle.setChecked(JxtApplication.voiceEnabled);

		quickConfirmToggle = (ToggleButton) findViewById(R.id.quick_confirm_toggle);
		quickConfirmToggle.setOnCheckedChangeListener(this);
		quickConfirmToggle.setChecked(JxtApplication.quickConfirm);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_pwd_loyout:
			startActivity(new Intent(this, ChgPwdActivity.class));
			break;
		case R.id.gesture_pwd_layout:
			showPasswordDialog();
			break;
		case R.id.gesture_switch_toggle:
			// The ToggleButton has already flipped when onClick runs, so isChecked is the new
			// state; turning the switch off also clears the saved gesture password.
			if (gestureSwitch.isChecked()) {
				app.setGestureEnabled(true);
				gesturePwdLayout.setVisibility(View.VISIBLE);
			} else {
				app.setGestureEnabled(false);
				UnlockGestureActivity.clearGesturePassword();
				gesturePwdLayout.setVisibility(View.GONE);
			}
			break;
		case R.id.title_btn_left:
			finish();
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.auto_login_toggle:
			app.setAutoLogin(isChecked);
			app.saveConfig(); // 保存配置信息
			break;

		case R.id.voice_enabled_toggle:
			JxtApplication.voiceEnabled = isChecked;
			// The static flag and voicePlayer are both updated before the config is saved.
			JxtApplication.voicePlayer.setEnabled(isChecked);
			app.saveConfig(); // 保存配置信息
			break;

		case R.id.quick_confirm_toggle:
			JxtApplication.quickConfirm = isChecked;
			app.saveConfig(); // 保存配置信息
			// After saving, quick confirm is also applied through refreshSettings.
			app.refreshSettings();
			break;

		default:
			break;
		}
	}

	private void showPasswordDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请输入登录密码");
		EditText viewWithClass = new EditText(this);
		viewWithClass.setGravity(Gravity.TOP);
		viewWithClass.setLines(1);
		viewWithClass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		// The input is one line, masked as a password and capped at 16 characters.
		viewWithClass.setFilters(new InputFilter[] { new InputFilter.LengthFilter(16) });
		builder.setView(viewWithClass);
		// The EditText is handed to GesturePasswordListener, which handles the OK press; the
		// dialog has no cancel button.
		builder.setPositiveButton("确定", new GesturePasswordListener(this, viewWithClass));
		builder.show();
	}

}
