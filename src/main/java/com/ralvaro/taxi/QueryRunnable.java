/*
 * Loads count stored transactions through loadTransactions and sends the list to the owner's
 * uiHandler as message what 0.
 */
package com.ralvaro.taxi;

import java.util.List;

/**
 * 读取读卡器中保存的交易，结果发给查询的Handler
 */
class QueryRunnable implements Runnable {
	final BaseActivity owner;
	final int count;

	QueryRunnable(BaseActivity activity, int count) {
		owner = activity;
		this.count = count;
	}

	@Override
	public void run() {
		List list = owner.loadTransactions(count);
		owner.uiHandler.obtainMessage(0, list).sendToTarget();
	}
}
