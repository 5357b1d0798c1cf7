/*
 * Covers the reader setup screen. It feeds Bluetooth discovery results as broadcasts and waits
 * until only the reader is listed. Binding by tap must store the device and connect it. The test
 * then disconnects and searches again with Bluetooth off, where the screen must report it.
 */
package com.ralvaro.taxi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvaro.taxi.AppTestSupport;
import com.ralvaro.taxi.JxtApplication;
import com.ralvaro.taxi.R;

@RunWith(RobolectricTestRunner.class)
public class DevMgrActivityTest {

	/** the host's part of a Bluetooth search: a device answers the discovery */
	static void found(String name, String address) {
		// getRemoteDevice gives the device object for the address; its name is set through the
		// shadow so the screen can filter by it.
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
		shadowOf(device).setName(name);
		Intent i = new Intent(BluetoothDevice.ACTION_FOUND);
		i.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
		// ACTION_FOUND with the device extra is what the screen's discovery receiver reads.
		RuntimeEnvironment.getApplication().sendBroadcast(i);
	}

	static String text(DevMgrActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void searchesBindsConnectsAndDisconnectsTheReaderAndNeedsBluetooth() throws Exception {
		// Bluetooth is on before the screen is built, so it starts searching at once.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		final DevMgrActivity a = Robolectric.buildActivity(DevMgrActivity.class).setup().get();
		AppTestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The devices are fed only after the search shows as started, so the receiver is
				// registered.
				return text(a, R.id.deviceid_text).equals("开始搜索...");
			}
		});
		found("ME30-SIM", "00:11:22:33:AA:01");
		found("HEADSET", "00:11:22:33:BB:02");
		AppTestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return text(a, R.id.deviceid_text).contains("发现:HEADSET");
			}
		});
		// Stopping the search lets the screen fill its list from what was found.
		a.tradeService.stopSearch();
		final ListView list = (ListView) a.findViewById(R.id.ListView);
		AppTestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Two devices were found but one row is expected, so only the reader is listed.
				return list.getAdapter().getCount() == 1;
			}
		});
		list.performItemClick(list.getChildAt(0), 0, 0);
		AppTestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The bound text carries the device id read from the reader, not the Bluetooth
				// name.
				return text(a, R.id.deviceid_text).equals("已绑定：ME3000000001");
			}
		});
		assertTrue(JxtApplication.deviceBound);
		assertEquals("00:11:22:33:AA:01", a.app.getTerminal().getDeviceMac());
		// Binding also connects, so the button offers to disconnect.
		assertEquals("断开", text(a, R.id.connect_button));

		a.findViewById(R.id.connect_button).performClick();
		AppTestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return text(a, R.id.connect_button).equals("连接");
			}
		});
		assertTrue(text(a, R.id.state_text).contains("断开"));

		// searching again with Bluetooth off
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		a.findViewById(R.id.search_button).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppTestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return text(a, R.id.state_text).equals("蓝牙未开启");
			}
		});
	}
}
