/*
 * Delivers push messages as broadcasts and follows them through the app. The latest one shows in
 * the home banner, and tapping the banner opens its detail. The message list holds all of them;
 * opening one marks it read in the store, and a confirmed long press deletes one from both the
 * list and the store.
 */
package com.ralvaro.taxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvaro.taxi.activity.MsgDetailActivity;
import com.ralvaro.taxi.activity.MsgListActivity;
import com.ralvaro.taxi.data.Envelope;
import com.ralvaro.taxi.receiver.PushMessage;
import com.ralvaro.taxi.storage.PushMsgDao;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

	/** the push service's part: a message arrives as a broadcast */
	static void push(String no, String title, String content) {
		// setPackage keeps the broadcast within this app's package so the app's receiver gets it.
		Intent i = new Intent(PushMessage.ACTION).setPackage("com.ralvaro.taxi");
		i.putExtra("msgno", no).putExtra("type", "00").putExtra("title", title).putExtra("content", content)
				.putExtra("time", "2026-12-12 10:00");
		RuntimeEnvironment.getApplication().sendBroadcast(i);
		// Idling the main looper runs the receiver before the next step reads the screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pushedMessagesShowInTheBannerAndTheList() throws Exception {
		AppTestSupport.loggedInAndBound();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		push("M001", "调价通知", "明日起起步价调整为10元");
		push("M002", "安全提示", "雨天请注意行车安全");
		assertEquals(View.VISIBLE, home.findViewById(R.id.push_msg_layout).getVisibility());
		// With two messages pushed, the banner shows the second, the latest.
		assertEquals("安全提示", ((TextView) home.findViewById(R.id.push_msg_text)).getText().toString());

		home.findViewById(R.id.push_msg_layout).performClick();
		Intent detail = shadowOf(home).getNextStartedActivity();
		MsgDetailActivity shown = Robolectric.buildActivity(MsgDetailActivity.class, detail).setup().get();
		assertEquals("安全提示", ((TextView) shown.findViewById(R.id.title_text)).getText().toString());
		assertEquals("2026-12-12 10:00", ((TextView) shown.findViewById(R.id.time_text)).getText().toString());
		assertEquals("雨天请注意行车安全", ((TextView) shown.findViewById(R.id.content_text)).getText().toString());

		home.findViewById(R.id.msg_btn).performClick();
		MsgListActivity list = Robolectric.buildActivity(MsgListActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.msg_list_view);
		// The list shows both pushed messages.
		assertEquals(2, rows.getAdapter().getCount());

		// opening a message marks it read
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		assertEquals(MsgDetailActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		// The store is read through a new DAO, so the read mark is checked where it is saved, not
		// only on screen.
		assertEquals("0", ((Envelope) new PushMsgDao(list).findAllMsgs().get(0)).getFlag());

		// a long press asks, then deletes
		rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(1), 1, 1);
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs the delete before the counts are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, rows.getAdapter().getCount());
		assertTrue(new PushMsgDao(list).findAllMsgs().size() == 1);
	}
}
