/*
 * Checks the fare discount offered to one card kind. It signs in the home screen, pays 15.00 with
 * the "ic" card and then with a swiped card. The discounted result must carry the reduced amount,
 * the extra field and a reward panel.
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

import com.ralvaro.taxi.activity.ResultActivity;
import com.ralvaro.taxi.data.Transaction;

@RunWith(RobolectricTestRunner.class)
public class HomePromotionTest {

	HomeActivity home;

	@Test
	public void aCardWithAnOfferPaysTheDiscountedFare() throws Exception {
		AppTestSupport.startServer();
		// The static flag is set before signedInHome builds the home screen, so that screen starts
		// with it on.
		JxtApplication.authMode = true;
		home = AppTestSupport.signedInHome();

		// 1500 typed gives 1300 on the chip card. The extra field holds two 12-digit amounts, 100
		// and 200, and the 200 matches the cut.
		Transaction offered = AppTestSupport.pay(home, "1500", "ic");
		assertEquals("000000001300", offered.getAmount());
		assertEquals("000000000100000000000200", offered.getAddField());
		ResultActivity result = Robolectric.buildActivity(ResultActivity.class,
				new Intent().putExtra("trans", offered)).setup().get();
		assertTrue(AppTestSupport.dialog().startsWith("温馨提示\n1.00元\n"));
		assertEquals(View.VISIBLE, result.findViewById(R.id.reward_layout).getVisibility());

		// The same 15.00 swiped is charged in full, so only the chip card gets the offer.
		Transaction full = AppTestSupport.pay(home, "1500", "swipe");
		assertEquals("000000001500", full.getAmount());
	}
}
