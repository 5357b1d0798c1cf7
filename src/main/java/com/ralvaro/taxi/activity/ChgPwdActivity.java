/*
 * Changes the operator's password. The three fields are checked in turn, the old password is
 * verified against the terminal's stored salt and hash, and a new salt and hash are sent through
 * ModifyPwdProtocol. The server's answer arrives on the PwdChangeHandler bound to this activity.
 * Dialog 2001 is the waiting notice shown after submitting, and 2002 a one-off message.
 */
package com.ralvaro.taxi.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralvaro.taxi.BaseActivity;
import com.ralvaro.taxi.R;
import com.ralvaro.taxi.data.MerchantInfo;
import com.ralvaro.taxi.protocol.ModifyPwdProtocol;
import com.ralvaro.taxi.utils.AppUtils;
import com.ralvaro.taxi.utils.IdGenerator;

public class ChgPwdActivity extends BaseActivity implements View.OnClickListener {

	final String TAG = ChgPwdActivity.class.getSimpleName();
	
	private EditText oldPwdEdit;
	private EditText newPwdEdit;
	private EditText ensurePwdEdit;
	private Button okButton;
	
	private String oldPwd;
	private String newPwd;
	private String confirmPwd;
	
	ModifyPwdProtocol pwdRequest;
	/**
	 * Built in onClick from the operator id, a new salt and the new hash, then submitted; the
	 * field still holds it after the request is sent.
	 */
	MerchantInfo newKey;
	
	Handler handler = new PwdChangeHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_self_chgpwd);
		initViews();
		
		pwdRequest = new ModifyPwdProtocol(this);
	}

	private void initViews() {
		titleText = (TextView) findViewById(R.id.titleText);
		titleText.setText("修改密码");
		
		leftButton = (ImageButton) findViewById(R.id.title_btn_left);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);
		
		oldPwdEdit = (EditText) findViewById(R.id.old_pwd_edit);
		newPwdEdit = (EditText) findViewById(R.id.new_pwd_edit);
		ensurePwdEdit = (EditText) findViewById(R.id.ensure_pwd_edit);
		
		okButton = (Button) findViewById(R.id.ok_button);
		okButton.setOnClickListener(this);
	}
	
	/**
	 * Stops at the first failing check and shows only its message: old password, then new
	 * password, then confirmation, then equality of new and confirmation. Returns true only when
	 * every check passes, which leaves oldPwd, newPwd and confirmPwd filled for onClick.
	 */
	private boolean validateInputs() {
		boolean flag = false;
		
		if (oldPwdEdit.getText().toString().trim() == null ||
				oldPwdEdit.getText().toString().trim().equals("")) {
			showMessageDialog(2002, null, "旧密码不能为空");
		} else {
			oldPwd = oldPwdEdit.getText().toString();
			if (newPwdEdit.getText().toString().trim() == null ||
					newPwdEdit.getText().toString().trim().equals("")) {
				showMessageDialog(2002, null, "新密码不能为空");
			} else {
				newPwd = newPwdEdit.getText().toString().trim();
				if (ensurePwdEdit.getText().toString().trim() == null ||
						ensurePwdEdit.getText().toString().trim().equals("")) {
					showMessageDialog(2002, null, "确认密码不能为空");
				} else {
					confirmPwd = ensurePwdEdit.getText().toString().trim();
					
					if (!newPwd.equals(confirmPwd)) {
						showMessageDialog(2002, null, "新密码两次输入不一致");
					} else {
						flag = true;
					}
				}
			}
		}
		
		return flag;
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_btn_left:
				finish();
				break;
			case R.id.ok_button:
				if (validateInputs()) {
					// The old password must match the stored key under the current salt. The new
					// key, under a new salt, goes to the server; the terminal keeps it once the
					// server has answered.
					if (AppUtils.verifySign(oldPwd, terminal.getSalt(), terminal.getHash())) {
						newKey = new MerchantInfo();
						newKey.setOperId(terminal.getOperId());
						// The new salt is the first six characters of a generated id, and the new
						// hash is computed from the confirmed password under that salt.
						newKey.setSalt(IdGenerator.generateId().substring(0, 6));
						newKey.setHash(AppUtils.computeSign(confirmPwd, newKey.getSalt()));
						pwdRequest.submit(newKey, handler, 0);
						showMessageDialog(2001, "提示","修改密码,请稍后...");
					} else {
						showMessageDialog(2002, "提示","旧密码输入错！");
					}
				}
				break;
		}
	}
}
