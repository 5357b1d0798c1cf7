/*
 * Fills the stub server with eleven swiped fares and a withdrawal, then checks the bills list. It
 * covers the empty view for another merchant, paging of ten then two rows newest first, opening a
 * receipt, row reuse across bill types, and resending in local mode a fare kept only on the phone.
 */
package com.ralvaro.taxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.ralvaro.taxi.activity.ConfirmActivity;
import com.ralvaro.taxi.activity.ConfirmActivityTest;
import com.ralvaro.taxi.activity.DepositActivity;
import com.ralvaro.taxi.activity.ReceiptActivity;
import com.ralvaro.taxi.data.RecordEntry;
import com.ralvaro.taxi.data.Transaction;
import com.ralvaro.taxi.storage.TaxiPayDao;
import com.ralvaro.taxi.utils.PayHelper;

@RunWith(RobolectricTestRunner.class)
public class BillsActivityTest {

	/**
	 * Rows the adapter currently holds, loaded pages included.
	 */
	static int rows(BillsActivity bills) {
		return bills.billAdapter.getCount();
	}

	@Test
	public void listsTheTerminalsBillsPageByPageAndOpensReceipts() throws Exception {
		AppTestSupport.startServer();
		JxtApplication app = AppTestSupport.loggedInAndBound();

		// a terminal without transactions shows the empty view
		app.getTerminal().setMchtId("898440154110002");
		BillsActivity none = Robolectric.buildActivity(BillsActivity.class).setup().get();
		// Waits until no dialog is showing before checking the empty view.
		AppTestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return AppTestSupport.dialog().length() == 0;
			}
		});
		assertEquals(View.VISIBLE, none.findViewById(R.id.noRecordlayout).getVisibility());
		// The real merchant id is restored before the fares are made.
		app.getTerminal().setMchtId("898440154110001");

		// eleven fares
		final HomeActivity home = AppTestSupport.signedInHome();
		System.setProperty("reader.card", "swipe");
		for (int i = 1; i <= 11; i++) {
			home.amountKeypad.clear();
			// Digits are typed as cents, so fare i is 5.01 for i = 1, up to 5.11 for i = 11.
			AppTestSupport.type(home, (500 + i) + "");
			home.findViewById(R.id.button_ok).performClick();
			AppTestSupport.waitUntil(new Callable<Boolean>() {
				public Boolean call() {
					// Each fare counts as done once the home screen starts its next activity.
					return shadowOf(home).getNextStartedActivity() != null;
				}
			});
		}

		// and a withdrawal from the balance, which reads no card
		ConfirmActivity withdraw = ConfirmActivityTest.confirm(DepositActivity.class, "88.50");
		withdraw.findViewById(R.id.submit_btn).performClick();
		assertTrue(AppTestSupport.dialog(), ConfirmActivityTest.next(withdraw) != null);

		final BillsActivity bills = Robolectric.buildActivity(BillsActivity.class).setup().get();
		AppTestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return rows(bills) == 10;
			}
		});
		// Newest first: row 0 is the withdrawal, row 1 the last fare of 511 cents, and the first
		// page stops at ten rows with the fare of 503.
		assertEquals("000000000511", ((Transaction) bills.bills.get(1)).getAmount());
		bills.onLoadMore();
		AppTestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return rows(bills) == 12;
			}
		});
		// Loading more appends 502 and 501, so the first fare ends at index 11.
		assertEquals("000000000501", ((Transaction) bills.bills.get(11)).getAmount());

		ListView list = bills.pullDownView.getListView();
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent receipt = shadowOf(bills).getNextStartedActivity();
		ReceiptActivity shown = Robolectric.buildActivity(ReceiptActivity.class, receipt).setup().get();
		String screen = AppTestSupport.screen(shown);
		// Row 0 opens the withdrawal's receipt, which shows its amount and reference number.
		assertTrue(screen, screen.contains("88.50"));
		assertTrue(screen, screen.contains(((Transaction) bills.bills.get(0)).getRefNum()));

		// a row that showed the withdrawal and is reused for a bill of another type shows that bill's amount
		View reused = bills.billAdapter.getView(0, null, list);
		((Transaction) bills.bills.get(1)).setTransType("缴费");
		// Row 0's view is passed back as convertView for row 1 after that bill's type changes; it
		// must show 5.11 with no trace of the withdrawal's 88.50.
		String other = AppTestSupport.texts(bills.billAdapter.getView(1, reused, list));
		assertTrue(other, other.contains("5.11") && !other.contains("88.50"));

		// local mode: a fare kept on the phone that was never sent goes from its receipt
		Transaction unsent = new Transaction();
		unsent.setTransType("收款");
		unsent.setPan("6222021001122334455");
		unsent.setAmount("000000000700");
		unsent.setSettleType("1");
		unsent.setTraceNo("000077");
		unsent.setTransTime("20261212110000");
		unsent.setInputMode("021");
		unsent.setCardType("0");
		unsent.setAcctNo("898440154110001");
		unsent.setPinKey("10000001");
		unsent.setTradeType(com.galvevik.model.TradeType.SALE);
		// Stored with state 01, as a fare that was never sent.
		new PayHelper(home, unsent, null).saveRecord(unsent, "01");
		JxtApplication.localMode = true;
		BillsActivity local = Robolectric.buildActivity(BillsActivity.class).setup().get();
		// In local mode the list is checked right after setup, with no waiting.
		assertEquals(12, rows(local));
		Transaction kept = (Transaction) local.bills.get(0);
		assertEquals("01", kept.getState());
		final ReceiptActivity resend = Robolectric.buildActivity(ReceiptActivity.class,
				new Intent().putExtra("trans", kept)).setup().get();
		resend.findViewById(R.id.title_btn_right).performClick();
		AppTestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return AppTestSupport.dialog().contains("上送成功");
			}
		});
		// Resending from the receipt turns the stored record's state to 00.
		assertEquals("00", ((Transaction) RecordEntry.fromList(new TaxiPayDao(home).findAllTaxiPays()).get(0)).getState());
	}
}
