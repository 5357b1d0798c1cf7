/*
 * Walks the About screen of a logged-in, bound terminal through each of its rows: version text,
 * call, website, share, update check and license terms. For each click it checks the intent
 * started, the toast or dialog shown, or the acceptance the license screen feeds back.
 */
package com.ralvaro.taxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ralvaro.taxi.activity.LicenseActivity;
import com.ralvaro.taxi.storage.BaseDao;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

	@Test
	public void everyRowGivesItsIntentOrScreen() throws Exception {
		AppTestSupport.loggedInAndBound();
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("Ver: 1.0", ((TextView) about.findViewById(R.id.cma_version_code)).getText().toString());

		about.findViewById(R.id.telephone_layout).performClick();
		// The call is placed from the dialog's negative button; idling the main looper runs what
		// the click posted before the started intent is read.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent call = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:400-800-8888", call.getDataString());

		about.findViewById(R.id.website_layout).performClick();
		assertEquals(Intent.ACTION_VIEW, shadowOf(about).getNextStartedActivity().getAction());

		about.findViewById(R.id.title_btn_right).performClick();
		Intent share = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		// The chooser wraps the share intent, whose text is the about_share string.
		assertEquals(about.getString(R.string.about_share),
				((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

		about.findViewById(R.id.checkforupdate_layout).performClick();
		// With no newer row in t_app_ver, the check toasts that the version is current.
		assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
		ContentValues newer = new ContentValues();
		newer.put("name", "1.1");
		newer.put("number", 2);
		// A row named 1.1 with number 2 makes the next check offer version 1.1 in a dialog.
		new BaseDao(about).insertRecord("t_app_ver", newer);
		about.findViewById(R.id.checkforupdate_layout).performClick();
		assertTrue(AppTestSupport.dialog().contains("发现新版本1.1"));
		AppTestSupport.clickDialog("确定");

		about.findViewById(R.id.licenseTerm_text).performClick();
		Intent terms = shadowOf(about).getNextStartedActivity();
		LicenseActivity license = Robolectric.buildActivity(LicenseActivity.class, terms).setup().get();
		// While the terms are not yet accepted, the license screen shows its agree bar.
		assertEquals(View.VISIBLE, license.findViewById(R.id.browser_bottom_layout).getVisibility());
		license.findViewById(R.id.agreeButton).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(license).getResultCode());
		// Delivering RESULT_OK to About records acceptance, after which a new license screen hides
		// the agree bar.
		shadowOf(about).receiveResult(terms, Activity.RESULT_OK, null);
		assertTrue(about.app.isAgreementAccepted());
		LicenseActivity again = Robolectric.buildActivity(LicenseActivity.class, terms).setup().get();
		assertEquals(View.GONE, again.findViewById(R.id.browser_bottom_layout).getVisibility());
	}
}
