/*
 * Handles sign-in replies. On success, the merchant and terminal ids are copied into the shared
 * terminal record, saved, and written to the reader's config. bindHandler then receives this
 * handler for the next step. Codes 100001 and -1 close the progress dialog and report a sign-in
 * failure; code 0 shows a toast.
 */
package com.ralvaro.taxi;

import android.os.Handler;
import android.os.Message;

import com.galvevik.model.TermConfig;
import com.ralvaro.taxi.data.MerchantInfo;

/**
 * 签到结果处理：服务器应答后保存终端信息并装载工作密钥，装载结果由onFinished发回
 */
class MessageHandler extends Handler {
	final BaseActivity owner;

	MessageHandler(BaseActivity activity) {
		owner = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 100000:
			MerchantInfo info = owner.signInProtocol.parseSignIn((String) msg.obj);
			if (info == null) {
				// The progress dialog closes only on failure; on success it stays open while the
				// next step runs.
				owner.removeDialog(2001);
				owner.onSignFailed(false, "签到失败," + owner.signInProtocol.getCodeDesc());
				break;
			}
			BaseActivity.terminal.setMchtId(info.getMchtId());
			BaseActivity.terminal.setMchtName(info.getMchtName());
			BaseActivity.terminal.setTermId(info.getTermId());
			BaseActivity.terminal.setExtraInfo(info.getExtraInfo());
			owner.app.saveTerminal(BaseActivity.terminal);
			// Expects the reader config to exist; only the three ids change before it is written
			// back.
			TermConfig config = owner.tradeService.getTermConfig();
			config.setMchtId(info.getMchtId());
			config.setMchtName(info.getMchtName());
			config.setTermId(info.getTermId());
			owner.tradeService.setTermConfig(config);
			owner.bindHandler(this);
			break;
		case 100001:
			owner.removeDialog(2001);
			owner.onSignFailed(false, "签到失败," + msg.obj);
			break;
		case 0:
			owner.removeDialog(2001);
			owner.showToast((String) msg.obj);
			break;
		case -1:
			owner.removeDialog(2001);
			owner.onSignFailed(false, (String) msg.obj);
			break;
		default:
			break;
		}
	}
}
