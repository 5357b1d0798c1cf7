/*
 * Handles a bill query reply. On code 100000 the page is parsed and either replaces the bill list
 * or, when arg1 is 2, is appended to it. Otherwise an error dialog appears.
 */
package com.ralvaro.taxi;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.ralvaro.taxi.data.TransactionResponse;

/**
 * 帐单查询应答：arg1为2时追加下一页，否则替换
 */
class BillsHandler extends Handler {
	final BillsActivity owner;

	BillsHandler(BillsActivity activity) {
		owner = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		owner.removeDialog(2001);
		owner.pullDownView.finishLoadMore();
		TransactionResponse page = msg.what == 100000 ? owner.recordQuery.parseTransList((String) msg.obj) : null;
		if (page == null) {
			// A parse failure shows the query's code description; a message that is not 100000
			// carries its own error text in obj.
			owner.showMessageDialog(2002, null, msg.what == 100000 ? owner.recordQuery.getCodeDesc() : (String) msg.obj);
			return;
		}
		if (msg.arg1 != 2) {
			owner.bills.clear();
		}
		page.fillTransactions(owner.bills);
		// The total page count arrives as a string, and parseInt throws on non-numeric text.
		owner.totalPages = Integer.parseInt(page.getAllPage());
		owner.billAdapter.setItems(owner.bills);
		owner.billAdapter.notifyDataSetChanged();
		// An empty list shows the empty layout in place of the pull-down list.
		boolean empty = owner.bills.isEmpty();
		owner.emptyLayout.setVisibility(empty ? View.VISIBLE : View.GONE);
		owner.pullDownView.setVisibility(empty ? View.GONE : View.VISIBLE);
	}
}
