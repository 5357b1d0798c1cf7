/*
 * Loads money onto the chip card and checks the balance the reader holds. It covers the
 * minimum-amount check, a preset 10.00 load, a refused 1000.00 load that leaves the balance as it
 * was with no reversal pending, and a typed amount with one decimal place.
 */
package com.ralvaro.taxi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.widget.EditText;

import com.newland.me.SimCard;
import com.ralvaro.taxi.AppTestSupport;
import com.ralvaro.taxi.HomeActivity;
import com.ralvaro.taxi.R;
import com.ralvaro.taxi.data.Transaction;

@RunWith(RobolectricTestRunner.class)
public class LoadActivityTest {

	@Test
	public void loadsECashOntoTheChipAndReversesARefusedLoad() throws Exception {
		AppTestSupport.startServer();
		HomeActivity home = AppTestSupport.signedInHome();
		System.setProperty("reader.card", "ic");
		// The value is final because the Callables below read it.
		final long before = SimCard.balanceOf("ic");

		final LoadActivity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
		load.findViewById(R.id.submit_btn).performClick();
		// Submitting with nothing chosen shows the 1.00 minimum.
		assertTrue(AppTestSupport.dialog().contains("单笔充值金额最小1.00元"));
		AppTestSupport.clickDialog("确定");

		// The first preset adds 1000 cents to the chip balance.
		load.findViewById(R.id.select_item1).performClick();
		load.findViewById(R.id.submit_btn).performClick();
		final Intent[] next = new Intent[1];
		AppTestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(load).getNextStartedActivity();
				return next[0] != null;
			}
		});
		Transaction loaded = (Transaction) next[0].getSerializableExtra("trans");
		assertEquals(before + 1000, SimCard.balanceOf("ic"));
		// The result balance is the new cents value padded to 12 digits.
		assertEquals(String.format("%012d", before + 1000), loaded.getAcctBal());

		// 1000.00 is more than the card's account holds: the server refuses, the load is reversed
		final LoadActivity again = Robolectric.buildActivity(LoadActivity.class).setup().get();
		again.findViewById(R.id.select_item9).performClick();
		again.findViewById(R.id.submit_btn).performClick();
		AppTestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return AppTestSupport.dialog().contains("圈存失败");
			}
		});
		assertTrue(AppTestSupport.dialog().contains("余额不足"));
		// After the refusal no reversal is left pending and the chip balance is back at before +
		// 1000.
		assertFalse(again.tradeService.hasReversal());
		assertEquals(before + 1000, SimCard.balanceOf("ic"));
		AppTestSupport.clickDialog("确定");

		// an amount typed with one decimal place is loaded in full, once the refused load has ended
		AppTestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The next load waits until the refused one no longer holds the process lock.
				return !com.galvevik.util.Helpers.isProcessLocked(again);
			}
		});
		final LoadActivity typed = Robolectric.buildActivity(LoadActivity.class).setup().get();
		((EditText) typed.findViewById(R.id.amount_edit)).setText("1.5");
		typed.findViewById(R.id.submit_btn).performClick();
		AppTestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// "1.5" adds 150 cents: 1000 + 150 = 1150 over the start.
				return SimCard.balanceOf("ic") == before + 1150;
			}
		});
	}
}
