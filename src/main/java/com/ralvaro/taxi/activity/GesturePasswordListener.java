/*
 * OK button of the password prompt shown before a gesture is set. The typed login password is
 * checked against the terminal record's salt and hash. Only a match opens the gesture screen in
 * set mode.
 */
package com.ralvaro.taxi.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Toast;

import com.ralvaro.taxi.BaseActivity;
import com.ralvaro.taxi.UnlockGestureActivity;
import com.ralvaro.taxi.utils.AppUtils;

/**
 * 校验登录密码后设置手势密码
 */
class GesturePasswordListener implements DialogInterface.OnClickListener {
	final SecurityActivity owner;
	final EditText passwordEdit;

	GesturePasswordListener(SecurityActivity activity, EditText passwordEdit) {
		owner = activity;
		this.passwordEdit = passwordEdit;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String pwd = passwordEdit.getText().toString();
		if (AppUtils.verifySign(pwd, BaseActivity.terminal.getSalt(), BaseActivity.terminal.getHash())) {
			owner.startActivity(new Intent(owner, UnlockGestureActivity.class).putExtra("set", true));
		} else {
			// A wrong password only shows a short toast, and the gesture screen is not opened.
			Toast.makeText(owner, "登录密码错误", Toast.LENGTH_SHORT).show();
		}
	}
}
