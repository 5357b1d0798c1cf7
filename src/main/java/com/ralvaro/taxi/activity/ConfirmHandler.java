/*
 * Handles the reply for the confirm screen, using currentMode to choose between a deposit
 * withdrawal and a transfer or payment. A 100000 reply is parsed by the matching request object. A
 * parse failure, or a message that is not a reply, shows a failure dialog. On success a deposit
 * updates and saves the stored balance, while other modes report the amount to the trade service.
 * The receipt screen then opens with the order's account details, and this screen closes.
 */
package com.ralvaro.taxi.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.ralvaro.taxi.BaseActivity;
import com.ralvaro.taxi.data.Transaction;
import com.ralvaro.taxi.data.TransactionType;
import com.ralvaro.taxi.utils.AppUtils;

/**
 * 提现(batchstlmt)或转帐、缴费(transfer)应答，按当前业务区分
 */
class ConfirmHandler extends Handler {
	final ConfirmActivity owner;

	ConfirmHandler(ConfirmActivity activity) {
		owner = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		owner.removeDialog(2001);
		boolean deposit = BaseActivity.currentMode == TransactionType.DEPOSIT;
		Transaction result = null;
		// obj holds the raw reply on 100000 and an error text otherwise; after parsing, desc
		// becomes the code description.
		String desc = (String) msg.obj;
		if (msg.what == 100000) {
			if (deposit) {
				result = owner.withdrawRequest.parseSettlement(desc);
				desc = owner.withdrawRequest.getCodeDesc();
			} else {
				result = owner.transferRequest.parseTransferResponse(desc);
				desc = owner.transferRequest.getCodeDesc();
			}
		}
		if (result == null) {
			if (!deposit) {
				// Only non-deposit trades report the failure to the trade service, with code 96.
				owner.tradeService.processResult("96", desc);
			}
			owner.showMessageDialog(2002, BaseActivity.currentMode.getLabel() + "失败", desc);
			return;
		}
		if (deposit) {
			BaseActivity.terminal.setBalance(result.getAcctBal());
			owner.app.saveTerminal(BaseActivity.terminal);
		} else {
			owner.tradeService.processResult("00", "金额:" + AppUtils.formatFen(result.getAmount()) + "元");
		}
		// The receipt takes its type label from currentMode and its account and merchant fields
		// from the pending order.
		result.setTransType(BaseActivity.currentMode.getLabel());
		result.setAcctPan(owner.order.getAcctPan());
		result.setAcctName(owner.order.getAcctName());
		result.setMchtName(owner.order.getMchtName());
		Intent intent = new Intent(owner, ReceiptActivity.class);
		intent.putExtra("trans", result);
		owner.startActivity(intent);
		owner.finish();
	}
}
