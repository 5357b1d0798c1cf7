/*
 * Pays fares from wallet cards and checks the card balances the reader holds. It covers two wallet
 * card kinds, a refusal when the balance is short, and a purchase left open when the listener goes
 * away after the online step. The test then shows that the next trade uploads that open purchase
 * first and clears the pending reversal.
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

import com.newland.me.SimCard;

import payserver.PayServer;
import com.ralvaro.taxi.activity.ResultActivity;
import com.ralvaro.taxi.data.Transaction;

@RunWith(RobolectricTestRunner.class)
public class HomeWalletTest {

	HomeActivity home;

	@Test
	public void walletCardsPayFaresFromTheirBalance() throws Exception {
		AppTestSupport.startServer();
		home = AppTestSupport.signedInHome();

		// The value is final because the Callable below reads it.
		final long et = SimCard.balanceOf("et");
		Transaction paid = AppTestSupport.pay(home, "1200", "et");
		assertEquals(et - 1200, SimCard.balanceOf("et"));
		assertEquals("000000001200", paid.getAmount());

		long city = SimCard.balanceOf("ucity");
		AppTestSupport.pay(home, "900", "ucity");
		assertEquals(city - 900, SimCard.balanceOf("ucity"));

		// 20.00 on a card that holds less
		assertEquals(null, AppTestSupport.pay(home, "2500", "ucity"));
		assertTrue(AppTestSupport.dialog(), AppTestSupport.dialog().contains("钱包余额不足本次支付!"));
		AppTestSupport.clickDialog("确定");

		// the app is gone after the online step: the card is debited, nothing is uploaded,
		// and the purchase stays open on the reader
		System.setProperty("reader.card", "et");
		home.amountKeypad.clear();
		AppTestSupport.type(home, "300");
		// Clearing the task lets the loop below see when this click has started a new one.
		home.onlineTask = null;
		home.findViewById(R.id.button_ok).performClick();
		// Waits up to 15 seconds for the online task to start. After that the listener is swapped
		// for a bare activity, so the home screen gets no result.
		long end = System.currentTimeMillis() + 15000;
		while (home.onlineTask == null && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
		home.tradeService.setListener(new com.ralvaro.taxi.BaseActivity());
		AppTestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// 1200 paid earlier plus the 300 now gives the expected drop of 1500.
				return SimCard.balanceOf("et") == et - 1500;
			}
		});
		// The pause gives the trade time to record the reversal after the debit.
		Thread.sleep(300);
		assertTrue(home.tradeService.hasReversal());
		home.tradeService.setListener(home);

		// the next trade sends the reversal (the open purchase) first
		PayServer server = AppTestSupport.startServer();
		System.setProperty("reader.card", "et");
		int uploads = server.uploadsOf("0000000010000001");
		home.findViewById(R.id.button_ok).performClick();
		AppTestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !home.tradeService.hasReversal();
			}
		});
		assertTrue(server.uploadsOf("0000000010000001") > uploads);
	}
}
