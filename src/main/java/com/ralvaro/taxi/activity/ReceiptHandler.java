package com.ralvaro.taxi.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.ralvaro.taxi.data.Transaction;

/**
 * 补上送应答：更新本地记录状态
 */
class ReceiptHandler extends Handler {
	final ReceiptActivity owner;

	ReceiptHandler(ReceiptActivity activity) {
		owner = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		owner.removeDialog(2001);
		// This is null when the code is not 100000 or the reply does not parse.
		Transaction result = msg.what == 100000 ? owner.saleRequest.parseTxPay((String) msg.obj) : null;
		if (result == null) {
			owner.showMessageDialog(2002, "上送失败", msg.what == 100000 ? owner.saleRequest.getCodeDesc() : (String) msg.obj);
			return;
		}
		owner.transaction = owner.saleHelper.applyPayResult(true, result);
		owner.transaction.setState("00");
		// The button is hidden so a record that was sent cannot be submitted again.
		owner.submitButton.setVisibility(View.GONE);
		owner.showMessageDialog(2002, "上送成功", "参考号:" + result.getRefNum());
	}
}
