/*
 * Drives the terminal sign-in that the first fare triggers. It tries an unknown merchant, then a
 * reader whose master key differs, then the right setup. Each attempt must show its own dialog or
 * toast. Only the last one leaves the app signed in, the state text updated and the terminal and
 * config filled in.
 */
package com.ralvaro.taxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.galvevik.model.TermConfig;

@RunWith(RobolectricTestRunner.class)
public class HomeSignInTest {

	HomeActivity home;

	/**
	 * Presses OK and waits until the text shows either in a dialog or as the latest toast, so the
	 * caller does not depend on which one the app uses.
	 */
	void collectAndWaitFor(final String shown) throws Exception {
		home.findViewById(R.id.button_ok).performClick();
		AppTestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return AppTestSupport.dialog().contains(shown) || shown.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	@Test
	public void signsInTheTerminalBeforeTheFirstFareAndReportsFailures() throws Exception {
		AppTestSupport.startServer();
		JxtApplication app = AppTestSupport.loggedInAndBound();
		app.getTerminal().setMchtId("898440100000000");
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		AppTestSupport.type(home, "1200");
		android.widget.TextView state = (android.widget.TextView) home.findViewById(R.id.mpos_state_text);
		// Before any sign-in the reader state reads as not connected.
		assertEquals("MPOS未连接!", state.getText().toString());

		// the server refuses an unknown merchant
		collectAndWaitFor("签到失败,无效商户");
		AppTestSupport.clickDialog("确定");

		// a reader whose master key differs from the server's gets keys with wrong check values
		app.getTerminal().setMchtId("898440154110001");
		// The system property makes the reader use this key, so the keys the server sends fail the
		// PIN check-value test.
		System.setProperty("reader.masterKey", "00000000000000000000000000000000");
		collectAndWaitFor("签到失败,主密钥校验错[PIN]!");
		AppTestSupport.clickDialog("确定");
		// A failed sign-in must not mark the app signed in.
		assertFalse(app.isSignedIn());

		// Clearing the property restores the reader's own key, so the third attempt succeeds.
		System.clearProperty("reader.masterKey");
		collectAndWaitFor("签到成功!");
		assertTrue(app.isSignedIn());
		assertEquals("MPOS正常", state.getText().toString());
		// The terminal id is filled in from the sign-in answer, not set by the test.
		assertEquals("10000001", app.getTerminal().getTermId());
		TermConfig config = home.tradeService.getTermConfig();
		assertEquals("898440154110001", config.getMchtId());
	}
}
