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

@RunWith(RobolectricTestRunner.class)
public class ConfirmActivityTest {

	public static Intent next(final Activity a) throws Exception {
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

		assertEquals(null, confirm(DepositActivity.class, "600.00"));
		assertTrue(AppTestSupport.dialog().contains("帐户余额不足！"));
		ConfirmActivity withdraw = confirm(DepositActivity.class, "120.00");
		withdraw.findViewById(R.id.submit_btn).performClick();
		Transaction settled = (Transaction) next(withdraw).getSerializableExtra("trans");
		assertEquals("38000", settled.getAcctBal());
		assertEquals("38000", app.getTerminal().getBalance());

		System.setProperty("reader.card", "swipe");
		ConfirmActivity pay = confirm(PaymentActivity.class, "30");
		pay.findViewById(R.id.submit_btn).performClick();
		Intent paidIntent = next(pay);
		assertTrue(AppTestSupport.dialog(), paidIntent != null);
		Transaction paid = (Transaction) paidIntent.getSerializableExtra("trans");
		assertEquals("000000003000", paid.getAmount());
		assertEquals("6222021001122334455", paid.getPan());

		System.setProperty("reader.card", "credit");
		ConfirmActivity credit = confirm(PaymentActivity.class, "30");
		credit.findViewById(R.id.submit_btn).performClick();
		assertEquals(null, next(credit));
		assertTrue(AppTestSupport.dialog().contains("不支持信用卡支付!"));
	}
}
