/*
 * Login screen prefilled with the operator id and password stored on the terminal. Pressing login
 * runs validateInput, which stores the entered id and password in fields, records the auto-login
 * choice and clears the signed-in flag when the operator has changed. Only after that is a
 * MerchantInfo carrying the operator id submitted through LoginProtocol, and its result reaches
 * SigninHandler. Cancelling the progress dialog cancels that request. The back key asks whether to
 * exit instead of closing the screen.
 */
package com.ralvaro.taxi.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralvaro.taxi.BaseActivity;
import com.ralvaro.taxi.R;
import com.ralvaro.taxi.data.MerchantInfo;
import com.ralvaro.taxi.protocol.LoginProtocol;
import com.ralvaro.taxi.utils.AppUtils;

/**
 * 登录帐号
 * 
 */
public class SigninActivity extends BaseActivity implements View.OnClickListener {
	static final String tag = SigninActivity.class.getSimpleName();
	private TextView titleTextView;
	private Button loginButton;
	private EditText userIdEdit;
	private EditText userPwdEdit;
	private CheckBox autoLoginCheckBox;

	LoginProtocol loginTask;
	String userId;
	String userPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initViews();

		// Created after initViews and reused for every login attempt, so onProgressCancelled
		// cancels the attempt that is in flight.
		loginTask = new LoginProtocol(this);
	}

	private void initViews() {
		titleTextView = (TextView) this.findViewById(R.id.titleText);
		titleTextView.setText(getString(R.string.app_name));

		leftButton = (ImageButton) findViewById(R.id.title_btn_left);
		leftButton.setOnClickListener(this);
		leftButton.setVisibility(View.GONE);

		loginButton = (Button) findViewById(R.id.loginButton);
		loginButton.setText("登录");
		loginButton.setOnClickListener(this);

		userIdEdit = (EditText) findViewById(R.id.userIdEdit);
		userIdEdit.setText(terminal.getOperId());
		// 默认,光标移到最右边
		AppUtils.moveCursorToEnd(userIdEdit);

		userPwdEdit = (EditText) findViewById(R.id.userPwd);
		userPwdEdit.setText(terminal.getOperPwd());
		// 默认,光标移到最右边
		AppUtils.moveCursorToEnd(userPwdEdit);

		autoLoginCheckBox = (CheckBox) findViewById(R.id.auto_login_cbox);
		if (app.isAutoLogin()) {
			autoLoginCheckBox.setChecked(true);
		} else {
			autoLoginCheckBox.setChecked(false);
		}
	}

	private boolean validateInput() {
		boolean bvalid = true;
		// Input made only of spaces counts as empty because of trim, but userId and userPwd keep
		// the untrimmed text; the password is checked only once the id passes.
		if (userIdEdit.getText().toString().trim() == null || userIdEdit.getText().toString().trim().equals("")) {
			showMessageDialog(2002, null, "用户ID不能为空");
			bvalid = false;
		} else {
			userId = userIdEdit.getText().toString();
			if (userPwdEdit.getText().toString().trim() == null || userPwdEdit.getText().toString().trim().equals("")) {
				showMessageDialog(2002, null, "用户密码不能为空");
				bvalid = false;
			} else {
				userPwd = userPwdEdit.getText().toString();
				// Auto login is set on the app here, before the request is sent and whatever the
				// request's outcome.
				if (autoLoginCheckBox.isChecked()) {
					app.setAutoLogin(true);
				} else {
					app.setAutoLogin(false);
				}

				// 操作员变动时，重置状态标志。
				if (!userId.equals(terminal.getOperId())) {
					app.setSignedIn(false);
				}
			}
		}
		return bvalid;
	}

	@Override
	protected void onProgressCancelled() {
		super.onProgressCancelled();
		// Cancelling the progress dialog cancels the login request.
		loginTask.cancel();
		Log.d(tag, "CustomProgressBarDialogCancelled.MSG_REQUEST_FAIL");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.loginButton:
			if (validateInput()) {
				MerchantInfo info = new MerchantInfo();
				info.setOperId(userId);
				// The submitted info carries only the operator id set here, and the progress
				// dialog opens after the submit call.
				loginTask.submit(info, handler, 0);
				showMessageDialog(2001, "提示", "登录中,请稍后...");
			}
			break;
		case R.id.titlebar_back_button:
			finish();
			break;
		default:
			break;
		}
	}

	Handler handler = new SigninHandler(this);

	protected void createConfirmDialog(String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message);
		// The confirming action sits on the negative button and the cancel action on the positive
		// one.
		builder.setNegativeButton("确定", new ExitConfirmListener(this));

		builder.setPositiveButton("取消", new ExitCancelListener(this));
		builder.create().show();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean flag = true;
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			// A back-key press shows the exit dialog and runs app.prepareExit at once, before the
			// user answers; because super is skipped, default back handling never closes the
			// screen.
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				createConfirmDialog("退出", "确定要退出的士通客户端?");
				app.prepareExit();
				flag = false;
			} else {
				flag = super.dispatchKeyEvent(event);
			}
		} else {
			// Key-up events and every other key go through the normal dispatch.
			flag = super.dispatchKeyEvent(event);
		}
		return flag;
	}
}
