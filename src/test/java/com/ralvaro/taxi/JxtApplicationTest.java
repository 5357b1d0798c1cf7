/*
 * Saves terminal fields and app settings, then runs onCreate again as a restart would. It checks
 * that they are read back while the signed-in state is not kept.
 */
package com.ralvaro.taxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.ralvaro.taxi.data.MerchantInfo;

@RunWith(RobolectricTestRunner.class)
public class JxtApplicationTest {

	@Test
	public void keepsTerminalAndSettingsAcrossARestart() {
		JxtApplication app = (JxtApplication) RuntimeEnvironment.getApplication();
		assertEquals("http://127.0.0.1:18080/", app.getServerUrl());
		MerchantInfo terminal = app.getTerminal();
		terminal.setMchtId("898440154110001");
		terminal.setDeviceMac("00:11:22:33:AA:01");
		app.saveTerminal(terminal);
		app.setAutoLogin(true);
		JxtApplication.deviceBound = true;
		JxtApplication.voiceEnabled = false;
		app.saveConfig();
		// Clearing the flag after saving shows that the true value after onCreate comes from the
		// saved config, not from memory.
		JxtApplication.deviceBound = false;

		app.onCreate();

		assertTrue(app.isTerminalSaved());
		assertEquals("898440154110001", app.getTerminal().getMchtId());
		assertEquals("00:11:22:33:AA:01", app.getTerminal().getDeviceMac());
		assertTrue(app.isAutoLogin());
		assertTrue(JxtApplication.deviceBound);
		assertFalse(JxtApplication.voiceEnabled);
		// Sign-in is not restored by a restart.
		assertFalse(app.isSignedIn());
	}
}
