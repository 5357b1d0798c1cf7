/*
 * Exercises the EMV module of the simulated ME3x device directly through DeviceManager, with a
 * chip card chosen by the reader.card property. One Listener type serves as both EMV controller
 * listener and device event listener, putting each callback into a shared queue as a string or as
 * the info or event object itself. Setup connects, opens the reader for swipe and chip and
 * consumes the reader's event, so each test's first poll returns the online request carrying the
 * EmvTransInfo.
 */
package com.newland.me.emv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.os.Handler;

import com.newland.me.ConnUtils;
import com.newland.me.DeviceManager;
import com.newland.mtype.ModuleType;
import com.newland.mtype.event.DeviceEvent;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.module.common.cardreader.CardReader;
import com.newland.mtype.module.common.emv.EmvControllerListener;
import com.newland.mtype.module.common.emv.EmvModule;
import com.newland.mtype.module.common.emv.EmvTransController;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.emv.SecondIssuanceRequest;
import com.newland.mtypex.bluetooth.BlueToothV100ConnParams;

@RunWith(RobolectricTestRunner.class)
public class EmvTransProcessorTest {

	/**
	 * Holds at most ten items; add throws IllegalStateException when it is full.
	 */
	private final BlockingQueue<Object> events = new ArrayBlockingQueue<Object>(10);
	private DeviceManager manager;

	class Listener implements EmvControllerListener, DeviceEventListener<DeviceEvent> {
		public void onRequestSelectApplication(EmvTransController c, EmvTransInfo i) {
			events.add("select");
		}

		public void onRequestTransferConfirm(EmvTransController c, EmvTransInfo i) {
			events.add("confirm");
		}

		public void onRequestPinEntry(EmvTransController c, EmvTransInfo i) {
			events.add("pin");
		}

		public void onEmvFinished(boolean success, EmvTransInfo i) {
			events.add("finished:" + success);
		}

		public void onRequestOnline(EmvTransController c, EmvTransInfo i) {
			// The info object itself is queued so tests can read the card number and amount at the
			// online step.
			events.add(i);
		}

		public void onFallback(EmvTransInfo i) {
			events.add("fallback");
		}

		public void onError(EmvTransController c, Exception e) {
			events.add("error:" + e.getMessage());
		}

		public void onEvent(DeviceEvent event, Handler handler) {
			events.add(event);
		}

		public Handler getUIHandler() {
			return null;
		}
	}

	@Before
	public void connectWithAnIcCard() throws Exception {
		System.setProperty("reader.card", "ic");
		manager = ConnUtils.getDeviceManager();
		manager.init(RuntimeEnvironment.getApplication(), "com.newland.me.ME3xDriver",
				new BlueToothV100ConnParams("00:11:22:33:AA:01"), new Listener());
		manager.connect();
		CardReader reader = (CardReader) manager.getDevice().getStandardModule(ModuleType.COMMON_CARDREADER);
		reader.openCardReader("请插卡", new ModuleType[] { ModuleType.COMMON_SWIPER, ModuleType.COMMON_ICCARD }, 5,
				TimeUnit.SECONDS, new Listener());
		// Waits for the reader's event and removes it from the queue before any test runs.
		assertNotNull(events.poll(5, TimeUnit.SECONDS));
	}

	@After
	public void removeCard() {
		System.clearProperty("reader.card");
		manager.destroy();
	}

	@Test
	public void approvedSaleGoesOnlineThenFinishes() throws Exception {
		EmvModule emv = (EmvModule) manager.getDevice().getStandardModule(ModuleType.COMMON_EMV);
		final EmvTransController[] controller = new EmvTransController[1];
		controller[0] = emv.getEmvTransController(new Listener());
		controller[0].startEmv(new BigDecimal("12.34"), new BigDecimal("0"), true);
		// The first callback must be the online request; a select, confirm or pin string here
		// would fail the cast.
		EmvTransInfo info = (EmvTransInfo) events.poll(5, TimeUnit.SECONDS);
		assertEquals("6217001000000000012", info.getCardNo());
		assertEquals(new BigDecimal("12.34"), info.getAmountAuthorisedNumeric());
		SecondIssuanceRequest req = new SecondIssuanceRequest();
		req.setAuthorisationResponseCode("00");
		// Response code 00 approves the online step, and the controller then reports
		// finished:true.
		controller[0].secondIssuance(req);
		assertEquals("finished:true", events.poll(5, TimeUnit.SECONDS));
	}

	@Test
	public void amountPastTheIntRangeGoesToTheCardWhole() throws Exception {
		EmvModule emv = (EmvModule) manager.getDevice().getStandardModule(ModuleType.COMMON_EMV);
		emv.getEmvTransController(new Listener()).startEmv(new BigDecimal("30000000.00"), new BigDecimal("0"), true);
		EmvTransInfo info = (EmvTransInfo) events.poll(5, TimeUnit.SECONDS);
		// 30000000.00 is 3,000,000,000 cents, past Integer.MAX_VALUE of 2,147,483,647, so the
		// amount must reach the card without passing through an int; compareTo is used because
		// equals would also compare the scale.
		assertEquals(0, new BigDecimal("30000000.00").compareTo(info.getAmountAuthorisedNumeric()));
	}

	@Test
	public void declinedSecondIssuanceFinishesUnsuccessfully() throws Exception {
		EmvModule emv = (EmvModule) manager.getDevice().getStandardModule(ModuleType.COMMON_EMV);
		EmvTransController controller = emv.getEmvTransController(new Listener());
		controller.startEmv(new BigDecimal("5.00"), new BigDecimal("0"), true);
		assertTrue(events.poll(5, TimeUnit.SECONDS) instanceof EmvTransInfo);
		SecondIssuanceRequest req = new SecondIssuanceRequest();
		// 51 is a decline, so the controller finishes unsuccessfully.
		req.setAuthorisationResponseCode("51");
		controller.secondIssuance(req);
		assertEquals("finished:false", events.poll(5, TimeUnit.SECONDS));
		// No further string callback may follow within 300 ms; an empty poll gives null, which is
		// not a String, so silence passes.
		assertFalse(events.poll(300, TimeUnit.MILLISECONDS) instanceof String);
	}
}
