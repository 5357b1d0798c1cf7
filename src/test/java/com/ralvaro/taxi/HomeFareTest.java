/*
 * Collects fares on the signed-in home screen against the stub server with each simulated card
 * kind. It also covers a fare cancelled while the reader waits, a refusal for low balance, the
 * 200.00 upper limit, and how the fare keypad builds an amount. The keys helper drives the same
 * keypad and reads back the amount text.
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.view.View;

import com.iflytek.speech.SynthesizerPlayer;
import com.newland.me.ME3xDriver;

import com.ralvaro.taxi.activity.ResultActivity;
import com.ralvaro.taxi.data.RecordEntry;
import com.ralvaro.taxi.data.Transaction;
import com.ralvaro.taxi.storage.TaxiPayDao;

@RunWith(RobolectricTestRunner.class)
public class HomeFareTest {

	HomeActivity home;

	@Test
	public void collectsFaresFromSwipedChipAndContactlessCards() throws Exception {
		AppTestSupport.startServer();
		home = AppTestSupport.signedInHome();

		Transaction swiped = AppTestSupport.pay(home, "1250", "swipe");
		assertEquals("6222021001122334455", swiped.getPan());
		assertEquals("000000001250", swiped.getAmount());
		// The first stored record is the fare just paid, in state 00.
		Transaction kept = (Transaction) RecordEntry.fromList(new TaxiPayDao(home).findAllTaxiPays()).get(0);
		assertEquals("00", kept.getState());

		assertTrue(SynthesizerPlayer.getLastText().startsWith("交易成功"));
		ResultActivity result = Robolectric.buildActivity(ResultActivity.class,
				new Intent().putExtra("trans", swiped)).setup().get();
		// The result screen hides the reward row for this fare.
		assertEquals(View.GONE, result.findViewById(R.id.reward_layout).getVisibility());

		// a fare cancelled while the reader waits for a card stops the reader; the next card pays the new amount
		System.setProperty("reader.card", "none");
		home.amountKeypad.clear();
		AppTestSupport.type(home, "1200");
		home.findViewById(R.id.button_ok).performClick();
		AppTestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return AppTestSupport.dialog().startsWith("提示\n消费:12.00元");
			}
		});
		ShadowDialog.getLatestDialog().cancel();
		AppTestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return AppTestSupport.dialog().startsWith("收款");
			}
		});
		assertTrue(AppTestSupport.dialog().contains("交易已取消了!"));
		AppTestSupport.clickDialog("确定");
		// The next card pays 30.00, not the cancelled 12.00.
		assertEquals("000000003000", AppTestSupport.pay(home, "3000", "ic").getAmount());

		Transaction chip = AppTestSupport.pay(home, "800", "ic");
		assertEquals("6217001000000000012", chip.getPan());

		Transaction contactless = AppTestSupport.pay(home, "500", "nc");
		assertEquals("6225880000000000033", contactless.getPan());

		// the server refuses a card without the balance (10.00 left on the contactless card)
		assertEquals(null, AppTestSupport.pay(home, "1800", "nc"));
		assertTrue(AppTestSupport.dialog().contains("余额不足"));
		assertTrue(ME3xDriver.getScreen().contains("交易失败"));
		AppTestSupport.clickDialog("确定");

		// 30000 would be 300.00, above the 200.00 limit, so the dialog appears at once without
		// waiting.
		AppTestSupport.type(home, "30000");
		home.findViewById(R.id.button_ok).performClick();
		assertTrue(AppTestSupport.dialog().contains("收款金额最高200.00元"));

		// the keypad takes the dot once; backspace and clear leave no decimal places pending
		assertEquals("12.53", keys("12", R.id.btn_num_dot, "53", R.id.btn_num_dot));
		assertEquals("12.05", keys("12", R.id.btn_num_dot, R.id.btn_num_del, "5"));
		// Digits typed before a dot count as whole yuan (12 then dot gives 12.00), while digits
		// alone count as cents (5 gives 0.05).
		assertEquals("12.00", keys("12", R.id.btn_num_dot));
		assertEquals("0.05", keys("5"));
	}

	/** digits and keys pressed on the fare keypad from a cleared amount; gives the amount shown */
	String keys(Object... presses) {
		home.amountKeypad.clear();
		for (Object p : presses) {
			// A String is typed as digits; anything else must be an Integer view id to click.
			if (p instanceof String) {
				AppTestSupport.type(home, (String) p);
			} else {
				home.findViewById((Integer) p).performClick();
			}
		}
		return home.amountText.getText().toString();
	}
}
