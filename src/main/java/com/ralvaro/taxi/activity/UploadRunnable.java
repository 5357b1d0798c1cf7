package com.ralvaro.taxi.activity;

import com.ralvaro.taxi.data.Transaction;

/**
 * 上送一笔异常交易
 */
class UploadRunnable implements Runnable {
	final ErrTraceActivity owner;
	final Transaction trace;

	UploadRunnable(ErrTraceActivity activity, Transaction trace) {
		owner = activity;
		this.trace = trace;
	}

	@Override
	public void run() {
		owner.postMessageDialog(2001, null, "正在上送中,请稍后...");
		// The waiting dialog is posted before submitting. The reply comes back through
		// owner.handler.
		owner.traceManager.submit(trace, owner.calcMacFull(trace), owner.handler, 0);
	}
}
