package com.ralvaro.taxi.activity;

import android.os.Handler;
import android.os.Message;

import com.ralvaro.taxi.data.Transaction;

/**
 * 异常交易上送应答：成功后读卡器中的记录标为已上送
 */
class TraceHandler extends Handler {
	final ErrTraceActivity owner;

	TraceHandler(ErrTraceActivity activity) {
		owner = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		owner.removeDialog(2001);
		Transaction result = msg.what == 100000 ? owner.traceManager.parseTxPay((String) msg.obj) : null;
		if (result == null) {
			owner.showMessageDialog(2002, "上送失败", msg.what == 100000 ? owner.traceManager.getCodeDesc() : (String) msg.obj);
			return;
		}
		Transaction trace = owner.selectedTrace;
		// The trace is marked and gets the server reference number before it is written back to
		// the reader.
		trace.setFlag("0");
		trace.setRefNum(result.getRefNum());
		try {
			owner.tradeService.putData(trace.getRetryCount(), trace);
		} catch (Exception e) {
			owner.showMessageDialog(2002, "上送成功", "读卡器记录更新失败");
			return;
		}
		owner.showMessageDialog(2002, "上送成功", "参考号:" + result.getRefNum());
	}
}
