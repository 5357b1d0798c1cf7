package com.ralvaro.taxi.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.ralvaro.taxi.BaseActivity;
import com.ralvaro.taxi.MainActivity;
import com.ralvaro.taxi.data.MerchantInfo;
import com.ralvaro.taxi.utils.AppUtils;

/**
 * 登录结果：校验密码，保存商户信息并进入主界面
 */
class SigninHandler extends Handler {
	final SigninActivity owner;

	SigninHandler(SigninActivity activity) {
		owner = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		owner.removeDialog(2001);
		// Any code other than 100000 carries the error text in obj.
		if (msg.what != 100000) {
			owner.showMessageDialog(2002, "登录失败", (String) msg.obj);
			return;
		}
		MerchantInfo info = owner.loginTask.parseLogin((String) msg.obj);
		if (info == null) {
			owner.showMessageDialog(2002, "登录失败", owner.loginTask.getCodeDesc());
			return;
		}
		// A parsed reply is not enough: the typed password must also match the returned salt and
		// hash.
		if (!AppUtils.verifySign(owner.userPwd, info.getSalt(), info.getHash())) {
			owner.showMessageDialog(2002, "登录失败", "用户密码错误");
			return;
		}
		MerchantInfo terminal = BaseActivity.terminal;
		terminal.setOperId(owner.userId);
		// The password is kept only when auto login is on; otherwise an empty string is stored.
		terminal.setOperPwd(owner.app.isAutoLogin() ? owner.userPwd : "");
		terminal.setSalt(info.getSalt());
		terminal.setHash(info.getHash());
		terminal.setMchtId(info.getMchtId());
		terminal.setMchtName(info.getMchtName());
		terminal.setAcctPan(info.getAcctPan());
		terminal.setAcctName(info.getAcctName());
		terminal.setBankName(info.getBankName());
		terminal.setBalance(info.getBalance());
		terminal.setOrgId(info.getOrgId());
		terminal.setOrgName(info.getOrgName());
		terminal.setOrgAcctPan(info.getOrgAcctPan());
		terminal.setOrgAcctName(info.getOrgAcctName());
		// Terminal and config are saved before the screen switches.
		owner.app.saveTerminal(terminal);
		owner.app.saveConfig();
		owner.startActivity(new Intent(owner, MainActivity.class));
		owner.finish();
	}
}
