/*
 * Covers the query screen. It shows the reader-not-connected refusal, bank and wallet balance
 * queries, and a wallet fare listed in the card records. It also checks that a reused row shows
 * nothing of the row before it. Last, a stored transaction is listed as an error record and
 * uploaded from that list.
 */
package com.ralvaro.taxi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import com.galvevik.model.TransRecord;
import com.newland.me.ME3xDriver;
import com.ralvaro.taxi.AppTestSupport;
import com.ralvaro.taxi.HomeActivity;
import com.ralvaro.taxi.R;
import com.ralvaro.taxi.data.Transaction;

@RunWith(RobolectricTestRunner.class)
public class QueryActivityTest {

	/**
	 * The field is shared with open, which clicks on the current screen; a new screen must be
	 * assigned before open is used on it.
	 */
	QueryActivity query;

	/**
	 * Sets the card the reader presents, taps the row and waits until an activity starts. The wait
	 * has no null exit, so only call it when a screen is expected.
	 */
	Intent open(int row, String card) throws Exception {
		System.setProperty("reader.card", card);
		query.findViewById(row).performClick();
		final Intent[] next = new Intent[1];
		AppTestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(query).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}

	@Test
	public void queriesBalancesRecordsAndReaderErrorRecords() throws Exception {
		AppTestSupport.startServer();
		AppTestSupport.loggedInAndBound();
		query = Robolectric.buildActivity(QueryActivity.class).setup().get();
		// The home screen is not yet signed in, so the query is refused with a
		// reader-not-connected dialog.
		query.findViewById(R.id.account_bal_loyout).performClick();
		assertTrue(AppTestSupport.dialog().contains("读卡器未连接"));
		AppTestSupport.clickDialog("确定");

		final HomeActivity home = AppTestSupport.signedInHome();
		// a transaction the reader kept for upload
		Transaction kept = new Transaction();
		kept.setPan("6222021001122334455");
		kept.setAmount("000000000800");
		kept.setSettleType("1");
		kept.setTraceNo("000009");
		kept.setTransTime("20261212103000");
		kept.setInputMode("021");
		kept.setCardType("0");
		kept.setAcctNo("898440154110001");
		kept.setPinKey("10000001");
		kept.setFlag("1");
		home.tradeService.addTransaction(kept);
		// A new query screen is built after sign-in so it sees the connected reader.
		query = Robolectric.buildActivity(QueryActivity.class).setup().get();

		Transaction bank = (Transaction) open(R.id.account_bal_loyout, "swipe").getSerializableExtra("trans");
		assertEquals("100000", bank.getAcctBal());
		assertTrue(ME3xDriver.getScreen().contains("查询成功"));

		Transaction wallet = (Transaction) open(R.id.wallet_bal_layout, "et").getSerializableExtra("trans");
		assertEquals("000000003000", wallet.getAcctBal());
		assertEquals("余额查询", wallet.getTransType());

		// a wallet fare is listed among the card's records as a purchase with its amount
		AppTestSupport.pay(home, "640", "et");
		query = Robolectric.buildActivity(QueryActivity.class).setup().get();
		CardTraceActivity records = Robolectric.buildActivity(CardTraceActivity.class,
				open(R.id.wallet_trace_layout, "et")).setup().get();
		ListView recordList = (ListView) records.findViewById(R.id.tracelistView);
		String row = AppTestSupport.texts(recordList.getChildAt(0));
		assertTrue(row, row.contains("消费") && row.contains("- 6.40"));
		// a reused row shows nothing of the record before it for a record of another type
		((TransRecord) recordList.getAdapter().getItem(0)).setTransType("06");
		// The row is rebuilt with its old view passed back for reuse, after the record's type
		// changed to "06".
		row = AppTestSupport.texts(recordList.getAdapter().getView(0, recordList.getChildAt(0), recordList));
		assertTrue(row, !row.contains("消费") && !row.contains("6.40"));
		// the card number read for the balance is not written to the log
		AppTestSupport.assertNotLogged("6222021001122334455");

		// The card "none" is used because the error list needs no card read.
		Intent errors = open(R.id.error_trace_layout, "none");
		List traces = (List) errors.getSerializableExtra("errTraces");
		assertEquals("6222021001122334455", ((Transaction) traces.get(0)).getPan());
		ErrTraceActivity trace = Robolectric.buildActivity(ErrTraceActivity.class, errors).setup().get();
		ListView list = (ListView) trace.findViewById(R.id.tracelistView);
		list.performItemClick(list.getChildAt(0), 0, 0);
		// The negative button of the record's dialog is the one that uploads it; the wait ends on
		// success or failure text.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		AppTestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return AppTestSupport.dialog().contains("上送成功") || AppTestSupport.dialog().contains("上送失败");
			}
		});
		assertTrue(AppTestSupport.dialog(), AppTestSupport.dialog().contains("上送成功"));
	}
}
