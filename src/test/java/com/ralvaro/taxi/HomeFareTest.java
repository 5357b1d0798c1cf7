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

import com.iflytek.speech.SynthesizerPlayer;
import com.newland.me.ME3xDriver;

import com.ralvaro.taxi.activity.ResultActivity;
import com.ralvaro.taxi.data.RecordEntry;
import com.ralvaro.taxi.data.Transaction;
import com.ralvaro.taxi.storage.TaxiPayDao;

@RunWith(RobolectricTestRunner.class)
public class HomeFareTest {

	HomeActivity home;

	void waitFor(Callable<Boolean> c) throws Exception {
		AppTestSupport.waitUntil(c);
	}

	/** types the fare, taps 收款 and waits for the result screen; gives the paid transaction */
	Transaction pay(String digits, String card) throws Exception {
		System.setProperty("reader.card", card);
		home.amountWatcher.clear();
		AppTestSupport.type(home, digits);
		home.findViewById(R.id.button_ok).performClick();
		final Intent[] next = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(home).getNextStartedActivity();
				return next[0] != null || AppTestSupport.dialog().contains("失败");
			}
		});
		System.clearProperty("reader.card");
		if (next[0] == null) {
			return null;
		}
		assertEquals(ResultActivity.class.getName(), next[0].getComponent().getClassName());
		return (Transaction) next[0].getSerializableExtra("trans");
	}

	@Test
	public void collectsFaresFromSwipedChipAndContactlessCards() throws Exception {
		AppTestSupport.startServer();
		AppTestSupport.loggedInAndBound();
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.button_ok).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "签到成功!".equals(ShadowToast.getTextOfLatestToast());
			}
		});

		Transaction swiped = pay("1250", "swipe");
		assertEquals("6222021001122334455", swiped.getPan());
		assertEquals("000000001250", swiped.getAmount());
		Transaction kept = (Transaction) RecordEntry.fromList(new TaxiPayDao(home).findAllTaxiPays()).get(0);
		assertEquals("00", kept.getState());

		assertTrue(SynthesizerPlayer.getLastText().startsWith("交易成功"));

		Transaction chip = pay("800", "ic");
		assertEquals("6217001000000000012", chip.getPan());

		Transaction contactless = pay("500", "nc");
		assertEquals("6225880000000000033", contactless.getPan());

		// the server refuses a card without the balance (10.00 left on the contactless card)
		assertEquals(null, pay("1800", "nc"));
		assertTrue(AppTestSupport.dialog().contains("余额不足"));
		assertTrue(ME3xDriver.getScreen().contains("交易失败"));
		AppTestSupport.clickDialog("确定");

		AppTestSupport.type(home, "30000");
		home.findViewById(R.id.button_ok).performClick();
		assertTrue(AppTestSupport.dialog().contains("收款金额最高200.00元"));
	}
}
