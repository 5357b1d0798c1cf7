/*
 * Drives the MPosManage singleton against the simulated ME3x reader, whose card each test picks
 * through the reader.card system property. Listener callbacks land in two queues, string events
 * and trade results, which next and nextResult poll with a ten-second limit. Each test starts
 * connected with the merchant and terminal ids set. Most tests first load the working keys that
 * keyPart builds under MASTER, consuming the finished event before starting a trade.
 */
package com.galvevik.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.bluetooth.BluetoothAdapter;

import com.galvevik.model.TermConfig;
import com.galvevik.model.TradeResult;
import com.galvevik.model.TradeType;
import com.galvevik.util.Helpers;
import com.galvevik.wallet.listener.TradeListener;
import com.newland.me.Des;
import com.newland.me.ME3xDriver;
import com.newland.me.SimCard;
import com.newland.mtype.util.ISOUtils;

@RunWith(RobolectricTestRunner.class)
public class MPosManageTest {

	static final String MASTER = "1F2E3D4C5B6A79880897A6B5C4D3E2F1";
	/**
	 * Kept in clear so the test can compute the expected MAC itself with Des.macX99.
	 */
	static final byte[] MAC_KEY = ISOUtils.hex2byte("1122334455667788");

	final BlockingQueue<String> events = new LinkedBlockingQueue<String>();
	final BlockingQueue<TradeResult> results = new LinkedBlockingQueue<TradeResult>();
	MPosManage pos;

	/**
	 * Only onTradeResult and onTradeComplete feed the results queue; onTradeComplete also queues
	 * the plain event complete so wallet tests see the completion before reading its result, and
	 * onMessage records nothing.
	 */
	class Recorder implements TradeListener {
		public void onData(Object data) {
			events.add("data:" + data);
		}

		public void onMessage(String msg) {
		}

		public void onStatus(boolean state, String msg) {
			events.add("status:" + state + ":" + msg);
		}

		public void onFinished(boolean state, String msg) {
			events.add("finished:" + state + ":" + msg);
		}

		public void onTradeResult(TradeResult r) {
			results.add(r);
		}

		public void onTradeComplete(TradeResult r) {
			events.add("complete");
			results.add(r);
		}
	}

	/**
	 * A key part is the key encrypted under MASTER in hex, followed by the first eight hex
	 * characters (four bytes) of the key's check value.
	 */
	static String keyPart(byte[] key) {
		byte[] enc = Des.encrypt(ISOUtils.hex2byte(MASTER), key);
		return ISOUtils.hexString(enc) + ISOUtils.hexString(Des.checkValue(key)).substring(0, 8);
	}

	/**
	 * Three parts in order: an eight-byte key, the MAC key, and the sixteen-byte key that later
	 * decrypts track 2.
	 */
	static String workingKeys() {
		return keyPart(ISOUtils.hex2byte("0102030405060708")) + keyPart(MAC_KEY)
				+ keyPart(ISOUtils.hex2byte("A1A2A3A4A5A6A7A8B1B2B3B4B5B6B7B8"));
	}

	String next() throws InterruptedException {
		// The ten-second poll turns a missing callback into a failure instead of a hung test.
		String e = events.poll(10, TimeUnit.SECONDS);
		assertNotNull("no event", e);
		return e;
	}

	TradeResult nextResult() throws InterruptedException {
		TradeResult r = results.poll(10, TimeUnit.SECONDS);
		assertNotNull("no trade result", r);
		return r;
	}

	@Before
	public void connect() throws Exception {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		pos = MPosManage.getInstance(RuntimeEnvironment.getApplication());
		pos.registerListener(new Recorder());
		pos.connectDevice("00:11:22:33:AA:01");
		assertEquals("status:true:ME3000000001", next());
		TermConfig cfg = pos.getTermConfig();
		// Trades must match this merchant id; refusesATradeForAnotherMerchant passes a different
		// one.
		cfg.setMchtId("898440154110001");
		cfg.setTermId("10000001");
		pos.setTermConfig(cfg);
	}

	@After
	public void disconnect() {
		System.clearProperty("reader.card");
		pos.disconnect();
	}

	@Test
	public void loadsWorkingKeysAndMacsWithThem() throws Exception {
		pos.loadKeys(workingKeys());
		assertTrue(next().startsWith("finished:true"));
		String data = "3132333435363738394142";
		// The device's MAC must equal an X9.9 MAC over the same bytes under the clear MAC key,
		// which holds only if the MAC key part was accepted.
		assertEquals(ISOUtils.hexString(Des.macX99(MAC_KEY, ISOUtils.hex2byte(data))), pos.calculateMac(data));
	}

	@Test
	public void refusesAKeyWithAWrongCheckValue() throws Exception {
		String keys = workingKeys();
		// Eight hex characters inside the key string become zeros, so a check value no longer fits
		// its key and the whole load reports false.
		pos.loadKeys(keys.substring(0, 40) + "00000000" + keys.substring(48));
		assertTrue(next().startsWith("finished:false"));
	}

	@Test
	public void swipedSaleGivesPanAndTrack2() throws Exception {
		pos.loadKeys(workingKeys());
		next();
		System.setProperty("reader.card", "swipe");
		pos.beginTrade(TradeType.SALE, (short) 8, null, "12.5", "898440154110001", 60, false);
		TradeResult r = nextResult();
		assertEquals(r.getErrDesc(), 0, r.getState());
		assertEquals("6222021001122334455", r.getPan());
		// 12.5 becomes 1250 cents, padded to twelve digits.
		assertEquals("000000001250", r.getTransAmt());
		// track 2 comes encrypted under the track key, as length and digits in BCD
		byte[] clear = Des.decrypt(ISOUtils.hex2byte("A1A2A3A4A5A6A7A8B1B2B3B4B5B6B7B8"), ISOUtils.hex2byte(r.getTrack2()));
		assertTrue(ISOUtils.hexString(clear).startsWith("376222021001122334455D30122201234567890"));
	}

	@Test
	public void icSaleGoesThroughEmvWithField55() throws Exception {
		pos.loadKeys(workingKeys());
		next();
		System.setProperty("reader.card", "ic");
		pos.beginTrade(TradeType.SALE, (short) 14, null, "15.00", "898440154110001", 60, true);
		TradeResult r = nextResult();
		assertEquals(r.getErrDesc(), 0, r.getState());
		assertEquals("6217001000000000012", r.getPan());
		// Field 55 must carry tag 9F26 with length 08, the eight-byte EMV application cryptogram.
		assertTrue(r.getField55().contains("9F2608"));
	}

	@Test
	public void contactlessCardOfAnotherTypeIsPaidAsQuickPass() throws Exception {
		pos.loadKeys(workingKeys());
		next();
		System.setProperty("reader.card", "nc");
		System.setProperty("reader.nc.qpType", "B");
		try {
			pos.beginTrade(TradeType.SALE, (short) 14, null, "5.00", "898440154110001", 60, false);
			TradeResult r = nextResult();
			assertEquals(r.getErrDesc(), 0, r.getState());
			assertEquals("6225880000000000033", r.getPan());
		} finally {
			// Cleared even when an assertion fails, so later tests read the default contactless
			// type.
			System.clearProperty("reader.nc.qpType");
		}
	}

	@Test
	public void walletPurchaseCompletesThenDebitsTheCard() throws Exception {
		System.setProperty("reader.card", "et");
		// The wallet trade runs without loading keys; the card's balance is read first to check
		// the debit.
		long before = SimCard.balanceOf("et");
		pos.beginTrade(TradeType.SALE, (short) 14, null, "3.5", "898440154110001", 60, false);
		// The init step ends with the complete event and an EP_INIT_PURCHASE result whose field 58
		// carries the card's data.
		assertEquals("complete", next());
		TradeResult init = nextResult();
		assertEquals(TradeType.EP_INIT_PURCHASE, init.getTransType());
		// the issuer's MAC1 over the card's random number and counter (field 58), the amount and the
		// transaction type of a CAPP purchase (09)
		String f58 = init.getIccardData();
		// Characters 10 to 25 of field 58 decode to text that is itself hex; that text, the four
		// counter characters and 8000 are encrypted under the fixed key to give the session key.
		byte[] session = Des.encrypt(ISOUtils.hex2byte("0123456789ABCDEF"),
				ISOUtils.hex2byte(new String(ISOUtils.hex2byte(f58.substring(10, 26))) + f58.substring(26, 30) + "8000"));
		// 0000015E is 350, the 3.5 amount in cents, and 09 is the purchase type; MAC1 is the first
		// four bytes of the X9.9 MAC.
		String mac1 = ISOUtils.hexString(Des.macX99(session, ISOUtils.hex2byte("0000015E09"))).substring(0, 8);
		pos.confirmTrade(TradeType.EP_PURCHASE, "000003" + "20261212" + "120000" + mac1);
		TradeResult r = nextResult();
		assertEquals(r.getErrDesc(), 0, r.getState());
		assertEquals(TradeType.EP_PURCHASE, r.getTransType());
		// The card and the static cardBalance both drop by the 350 cents paid.
		assertEquals(before - 350, SimCard.balanceOf("et"));
		assertEquals(String.format("%012d", before - 350), MPosManage.cardBalance);

		// a trade asked for while the process is locked leaves the finished one's balance alone
		long end = System.currentTimeMillis() + 5000;
		// Waits up to five seconds for the finished purchase to release the processing lock, then
		// takes the lock so the next beginTrade meets a locked process.
		while (Helpers.isProcessLocked(RuntimeEnvironment.getApplication()) && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
		Helpers.lockProcessing(RuntimeEnvironment.getApplication());
		pos.beginTrade(TradeType.SALE, (short) 14, null, "1.00", "898440154110001", 60, false);
		assertEquals(String.format("%012d", before - 350), MPosManage.cardBalance);
		Helpers.unlockProcessing(RuntimeEnvironment.getApplication());

		// a city card is asked for the amount in cents as well
		pos.handleTradeResult(TradeType.EP_PURCHASE, "00", "消费成功");
		System.setProperty("reader.card", "ucity");
		pos.beginTrade(TradeType.SALE, (short) 14, null, "2.5", "898440154110001", 60, false);
		assertEquals("complete", next());
		assertEquals("000000000250", nextResult().getTransAmt());
	}

	@Test
	public void refusesATradeForAnotherMerchant() throws Exception {
		System.setProperty("reader.card", "swipe");
		pos.beginTrade(TradeType.SALE, (short) 8, null, "12.00", "898440100000000", 60, false);
		TradeResult r = nextResult();
		// Refused with state -1 and a request to sign in again.
		assertEquals(-1, r.getState());
		assertEquals("帐户变更,请重新签到!", r.getErrDesc());
	}

	@Test
	public void tradeResultAndMessagesAreShownOnTheReader() {
		pos.handleTradeResult(TradeType.SALE, "51", "余额不足");
		// A failure result writes a padded title and the server's message on the next line to the
		// reader screen; showMessage then replaces it and the link stays up.
		assertEquals("      交易失败!\n余额不足", ME3xDriver.getScreen());
		pos.showMessage("请插卡", 30);
		assertEquals("请插卡", ME3xDriver.getScreen());
		assertTrue(pos.isConnected());
	}
}
