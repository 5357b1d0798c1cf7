package com.ralvaro.taxi.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.ralvaro.taxi.data.RecordInfo;
import com.ralvaro.taxi.data.Transaction;

import java.io.Serializable;
import java.util.List;

/**
 * 查询结果：银行卡余额应答，或读卡器中的异常交易
 */
class QueryHandler extends Handler {
	final QueryActivity owner;

	QueryHandler(QueryActivity activity) {
		owner = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		owner.removeDialog(2001);
		// what 0 carries a list of traces read from the reader, not a server reply.
		if (msg.what == 0) {
			List traces = (List) msg.obj;
			if (traces == null || traces.isEmpty()) {
				owner.showMessageDialog(2002, "异常交易", "没有待上送的交易");
				return;
			}
			Intent intent = new Intent(owner, ErrTraceActivity.class);
			// The list travels as Serializable, so every element must be serializable too.
			intent.putExtra("errTraces", (Serializable) traces);
			owner.startActivity(intent);
			return;
		}
		// A reply that fails to parse goes down the same path as a network error.
		Transaction balance = msg.what == 100000 ? owner.transactionSender.parseBalance((String) msg.obj) : null;
		if (balance == null) {
			String desc = msg.what == 100000 ? owner.transactionSender.getCodeDesc() : (String) msg.obj;
			// The result is passed on before the dialog is shown, in both failure cases.
			owner.tradeService.processResult("96", desc);
			owner.showMessageDialog(2002, "余额查询", desc);
			return;
		}
		RecordInfo info = new RecordInfo();
		info.setTraceNo(balance.getAcctBal());
		info.setFlag("C");
		owner.showBalance(balance.getPan(), info);
	}
}
