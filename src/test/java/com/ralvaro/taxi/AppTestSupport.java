package com.ralvaro.taxi;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import payserver.PayServer;

/**
 * The host's part for the tests: the payment server stand-in, the main looper, what the screen shows.
 */
public class AppTestSupport {

	public static PayServer startServer() throws Exception {
		return PayServer.start("stubs/server/server.properties");
	}

	/** the app as after the operator's login, with the simulated reader bound (not yet connected) */
	public static JxtApplication loggedInAndBound() {
		JxtApplication app = JxtApplication.getInstance();
		com.ralvaro.taxi.data.MerchantInfo t = app.getTerminal();
		t.setOperId("8001");
		t.setMchtId("898440154110001");
		t.setMchtName("深圳的士通车队一");
		t.setAcctPan("6222020200110011223");
		t.setAcctName("张师傅");
		t.setBankName("工商银行");
		t.setBalance("50000");
		t.setOrgId("100201");
		t.setOrgName("深圳出租车管理站");
		t.setOrgAcctPan("6226090000000123");
		t.setOrgAcctName("出租车管理站");
		t.setDeviceMac("00:11:22:33:AA:01");
		t.setDeviceId("ME3000000001");
		t.setSalt("7c2e9a");
		t.setHash("AD49EB5337A4E3128E910D7C33A884A8");
		app.saveTerminal(t);
		JxtApplication.deviceBound = true;
		app.saveConfig();
		shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		return app;
	}

	/** HomeActivity of the logged-in, bound terminal, after its first 收款 connected the reader and signed in */
	public static HomeActivity signedInHome() throws Exception {
		loggedInAndBound();
		HomeActivity home = org.robolectric.Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.button_ok).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "签到成功!".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
			}
		});
		return home;
	}

	/**
	 * the driver types the fare and taps 收款 with the card on the reader; gives the screen the app
	 * opens, or null where it shows a failure
	 */
	public static android.content.Intent collect(final HomeActivity home, String digits, String card) throws Exception {
		System.setProperty("reader.card", card);
		home.amountKeypad.clear();
		type(home, digits);
		home.findViewById(R.id.button_ok).performClick();
		final android.content.Intent[] next = new android.content.Intent[1];
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(home).getNextStartedActivity();
				return next[0] != null || dialog().contains("失败") || dialog().startsWith("收款");
			}
		});
		System.clearProperty("reader.card");
		return next[0];
	}

	/** a fare collected as in collect: the paid transaction ResultActivity shows, or null */
	public static com.ralvaro.taxi.data.Transaction pay(HomeActivity home, String digits, String card) throws Exception {
		android.content.Intent next = collect(home, digits, card);
		if (next == null) {
			return null;
		}
		org.junit.Assert.assertEquals(com.ralvaro.taxi.activity.ResultActivity.class.getName(), next.getComponent().getClassName());
		return (com.ralvaro.taxi.data.Transaction) next.getSerializableExtra("trans");
	}

	/** types digits on a keypad of the activity's layout (btn_num_0 ... btn_num_9) */
	public static void type(Activity a, String digits) {
		int[] keys = { R.id.btn_num_0, R.id.btn_num_1, R.id.btn_num_2, R.id.btn_num_3, R.id.btn_num_4,
				R.id.btn_num_5, R.id.btn_num_6, R.id.btn_num_7, R.id.btn_num_8, R.id.btn_num_9 };
		for (char c : digits.toCharArray()) {
			a.findViewById(keys[c - '0']).performClick();
		}
	}

	/** runs the main looper until the condition holds (network replies come from other threads) */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		assertTrue("timed out waiting", condition.call());
	}

	/** the texts a view tree shows, one a line */
	public static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), sb);
			}
		}
	}

	public static String screen(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	/** clicks the button of the dialog shown last that reads the given text */
	public static void clickDialog(String label) {
		View v = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), label);
		assertTrue("no button " + label, v != null);
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View find(View v, String label) {
		if (v instanceof TextView && label.contentEquals(((TextView) v).getText()) && v.getVisibility() == View.VISIBLE) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), label);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/** fails where a line in the log holds the text (a card number, chip data) */
	public static void assertNotLogged(String text) {
		for (org.robolectric.shadows.ShadowLog.LogItem item : org.robolectric.shadows.ShadowLog.getLogs()) {
			org.junit.Assert.assertFalse(item.msg, item.msg != null && item.msg.contains(text));
		}
	}

	/** the texts of the dialogs showing, the latest first, or "" */
	public static String dialog() {
		StringBuilder sb = new StringBuilder();
		java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing()) {
				sb.append(texts(shown.get(i).getWindow().getDecorView()));
			}
		}
		return sb.toString();
	}
}
