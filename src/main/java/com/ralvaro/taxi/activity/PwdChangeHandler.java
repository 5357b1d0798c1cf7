package com.ralvaro.taxi.activity;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

/**
 * 修改密码应答
 */
class PwdChangeHandler extends Handler {
	final ChgPwdActivity owner;

	PwdChangeHandler(ChgPwdActivity activity) {
		owner = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// The waiting dialog is closed first, on success and failure alike.
		owner.removeDialog(2001);
		// Salt and hash change only when the code is 100000 and the reply checks out. Any other
		// code carries the error text in obj.
		if (msg.what == 100000 && owner.pwdRequest.checkResult((String) msg.obj)) {
			ChgPwdActivity.terminal.setSalt(owner.newKey.getSalt());
			ChgPwdActivity.terminal.setHash(owner.newKey.getHash());
			owner.app.saveTerminal(ChgPwdActivity.terminal);
			Toast.makeText(owner, "密码修改成功", Toast.LENGTH_SHORT).show();
			owner.finish();
		} else {
			owner.showMessageDialog(2002, "修改密码失败",
					msg.what == 100000 ? owner.pwdRequest.getCodeDesc() : (String) msg.obj);
		}
	}
}
