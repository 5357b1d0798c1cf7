/*
 * Runs deposits and card payments through the entry screen, the confirmation screen and the
 * result. It checks amount parsing, the balance refusal and the new balance after a withdrawal.
 * Payment paths covered are a debit swipe, a refused credit card and a chip card unknown to the
 * server. Last, it checks that account and card numbers stay out of the log.
 */
package com.ralvaro.taxi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.ralvaro.taxi.AppTestSupport;
import com.ralvaro.taxi.HomeActivity;
import com.ralvaro.taxi.JxtApplication;
import com.ralvaro.taxi.R;
import com.ralvaro.taxi.data.Transaction;
import com.ralvaro.taxi.data.TransactionRecord;

@RunWith(RobolectricTestRunner.class)
public class ConfirmActivityTest {

	/**
	 * Polls until a next activity has started or the dialog shows one of two refusal words. It
	 * returns that intent, or null when the trade ended in a dialog.
	 */
	public static Intent next(final Activity a) throws Exception {
		// A one-slot array lets the anonymous Callable hand the intent out.
		final Intent[] next = new Intent[1];
		AppTestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(a).getNextStartedActivity();
				return next[0] != null || AppTestSupport.dialog().contains("支持") || AppTestSupport.dialog().contains("失败");
			}
		});
		return next[0];
	}

	/** the entry screen with an amount typed, submitted; gives the confirmation screen */
	public static ConfirmActivity confirm(Class<? extends Activity> entry, String amount) throws Exception {
		Activity a = Robolectric.buildActivity(entry).setup().get();
		((EditText) a.findViewById(R.id.amount_edit)).setText(amount);
		a.findViewById(R.id.submit_btn).performClick();
		// No started activity means the entry screen refused the amount and showed a dialog, so
		// null is returned.
		Intent i = shadowOf(a).getNextStartedActivity();
		if (i == null) {
			return null;
		}
		return Robolectric.buildActivity(ConfirmActivity.class, i).setup().get();
	}

	@Test
	public void withdrawsFromTheBalanceAndPaysWithADebitCard() throws Exception {
		AppTestSupport.startServer();
		JxtApplication app = AppTestSupport.loggedInAndBound();
		HomeActivity home = AppTestSupport.signedInHome();

		// 600.00 is refused for a short balance, while 120.00 goes on to confirmation.
		assertEquals(null, confirm(DepositActivity.class, "600.00"));
		assertTrue(AppTestSupport.dialog().contains("帐户余额不足！"));
		ConfirmActivity withdraw = confirm(DepositActivity.class, "120.00");
		withdraw.findViewById(R.id.submit_btn).performClick();
		Transaction settled = (Transaction) next(withdraw).getSerializableExtra("trans");
		assertEquals("38000", settled.getAcctBal());
		assertEquals("38000", app.getTerminal().getBalance());

		// amounts are typed in yuan, with or without decimals; what is no amount is refused
		ConfirmActivity small = confirm(DepositActivity.class, "1.5");
		// "1.5" is read as yuan and stored in cents: 1.5 × 100 = 150.
		assertEquals("150", ((TransactionRecord) small.getIntent().getSerializableExtra("order")).getTransAmt());
		assertEquals(null, confirm(DepositActivity.class, "."));
		assertTrue(AppTestSupport.dialog().contains("输入金额有误"));

		System.setProperty("reader.card", "swipe");
		ConfirmActivity pay = confirm(PaymentActivity.class, "30.5");
		pay.findViewById(R.id.submit_btn).performClick();
		Intent paidIntent = next(pay);
		assertTrue(AppTestSupport.dialog(), paidIntent != null);
		Transaction paid = (Transaction) paidIntent.getSerializableExtra("trans");
		// "30.5" becomes 3050 cents, padded to 12 digits.
		assertEquals("000000003050", paid.getAmount());
		assertEquals("6222021001122334455", paid.getPan());

		System.setProperty("reader.card", "credit");
		ConfirmActivity credit = confirm(PaymentActivity.class, "30");
		credit.findViewById(R.id.submit_btn).performClick();
		assertEquals(null, next(credit));
		assertTrue(AppTestSupport.dialog().contains("不支持信用卡支付!"));
		// Every shown dialog is closed so the next card starts without the credit refusal still
		// open.
		for (android.app.Dialog shown : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
			shown.dismiss();
		}

		// a card whose BIN the card file does not hold is not taken for the credit card before it: it
		// goes to the server, which does not know it
		System.setProperty("reader.card", "ic");
		// These properties give the chip card a PAN and track 2 whose BIN the card file lacks.
		System.setProperty("reader.ic.pan", "6011000000000000003");
		System.setProperty("reader.ic.track2", "6011000000000000003=30122201000000000");
		ConfirmActivity unknown = confirm(PaymentActivity.class, "30");
		unknown.findViewById(R.id.submit_btn).performClick();
		assertEquals(null, next(unknown));
		assertTrue(AppTestSupport.dialog(), AppTestSupport.dialog().startsWith("缴费失败\n无效卡号"));

		// neither the merchant's account nor the card number is written to the log
		AppTestSupport.assertNotLogged("6222020200110011223");
		AppTestSupport.assertNotLogged("6222021001122334455");
	}
}
