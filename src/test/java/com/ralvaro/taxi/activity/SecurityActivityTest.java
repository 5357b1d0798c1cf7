/*
 * Covers operator security settings. A merchant toggle must change the settle flag, and the login
 * password change checks its inputs. A gesture lock is set after the password, then asked for when
 * MainActivity opens. Voice and quick-confirm toggles must survive onCreate run again. The steps
 * share app state, so their order matters.
 */
package com.ralvaro.taxi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ralvaro.taxi.AppTestSupport;
import com.ralvaro.taxi.JxtApplication;
import com.ralvaro.taxi.MainActivity;
import com.ralvaro.taxi.R;
import com.ralvaro.taxi.UnlockGestureActivity;
import com.ralvaro.taxi.view.LockPatternView.Cell;

@RunWith(RobolectricTestRunner.class)
public class SecurityActivityTest {

	/**
	 * Sets the text of an EditText with the given id on the activity.
	 */
	static void edit(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Logs in as operator 8001. Success means the login screen finishes; otherwise the failure
	 * dialog is clicked away, so the next call starts with no dialog open.
	 */
	static boolean logsIn(String pwd) throws Exception {
		final SigninActivity login = Robolectric.buildActivity(SigninActivity.class).setup().get();
		edit(login, R.id.userIdEdit, "8001");
		edit(login, R.id.userPwd, pwd);
		login.findViewById(R.id.loginButton).performClick();
		AppTestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing() || AppTestSupport.dialog().contains("登录失败");
			}
		});
		if (!login.isFinishing()) {
			AppTestSupport.clickDialog("确定");
		}
		return login.isFinishing();
	}

	@Test
	public void detailsPasswordGestureAndTogglesFollowTheOperator() throws Exception {
		AppTestSupport.startServer();
		JxtApplication app = AppTestSupport.loggedInAndBound();

		MchtDetailActivity detail = Robolectric.buildActivity(MchtDetailActivity.class).setup().get();
		assertEquals("深圳的士通车队一", ((TextView) detail.findViewById(R.id.mcht_name_text)).getText().toString());
		((ToggleButton) detail.findViewById(R.id.settle_type_toggle)).setChecked(true);
		// Checking the settle toggle stores "0" in the terminal's settle flag.
		assertEquals("0", app.getTerminal().getSettleFlag());

		ChgPwdActivity chg = Robolectric.buildActivity(ChgPwdActivity.class).setup().get();
		// A wrong old password is refused first.
		edit(chg, R.id.old_pwd_edit, "999999");
		edit(chg, R.id.new_pwd_edit, "246810");
		edit(chg, R.id.ensure_pwd_edit, "246810");
		chg.findViewById(R.id.ok_button).performClick();
		assertTrue(AppTestSupport.dialog().contains("旧密码输入错！"));
		AppTestSupport.clickDialog("确定");
		// With the right old password, a mismatched confirm is refused next.
		edit(chg, R.id.old_pwd_edit, "123456");
		edit(chg, R.id.ensure_pwd_edit, "246811");
		chg.findViewById(R.id.ok_button).performClick();
		assertTrue(AppTestSupport.dialog().contains("新密码两次输入不一致"));
		AppTestSupport.clickDialog("确定");
		edit(chg, R.id.ensure_pwd_edit, "246810");
		chg.findViewById(R.id.ok_button).performClick();
		final ChgPwdActivity changing = chg;
		AppTestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return changing.isFinishing();
			}
		});
		// After the change the old password no longer logs in, and the new one does.
		assertFalse(logsIn("123456"));
		assertTrue(logsIn("246810"));

		// gesture lock: on, set after the login password, then asked for when the app opens
		SecurityActivity security = Robolectric.buildActivity(SecurityActivity.class).setup().get();
		// Drains the activity starts queued by the logins, so the next read gives the one started
		// here.
		while (shadowOf(security).getNextStartedActivity() != null) {
			// what the logins started
		}
		security.findViewById(R.id.gesture_switch_toggle).performClick();
		// The gesture setting first asks for the login password in a dialog.
		security.findViewById(R.id.gesture_pwd_layout).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(ask).getView()).setText("246810");
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling lets the dialog's handler start the setter screen.
		shadowOf(Looper.getMainLooper()).idle();
		Intent set = shadowOf(security).getNextStartedActivity();
		UnlockGestureActivity setter = Robolectric.buildActivity(UnlockGestureActivity.class, set).setup().get();
		List pattern = Arrays.asList(Cell.of(0, 0), Cell.of(0, 1), Cell.of(1, 1), Cell.of(2, 2));
		setter.onPatternDetected(pattern);
		// The same pattern is drawn twice, once to set it and once to confirm, and then the setter
		// finishes.
		setter.onPatternDetected(pattern);
		assertTrue(setter.isFinishing());

		while (shadowOf(setter).getNextStartedActivity() != null) {
			// what the screens before started
		}
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// With the gesture lock on, MainActivity starts the unlock screen at once.
		Intent unlock = shadowOf(main).getNextStartedActivity();
		assertEquals(UnlockGestureActivity.class.getName(), unlock.getComponent().getClassName());
		UnlockGestureActivity unlocker = Robolectric.buildActivity(UnlockGestureActivity.class, unlock).setup().get();
		// The same cells in reverse order are refused with a retry tip.
		unlocker.onPatternDetected(Arrays.asList(Cell.of(2, 2), Cell.of(1, 1), Cell.of(0, 1), Cell.of(0, 0)));
		assertEquals("手势密码错误,请重新绘制", ((TextView) unlocker.findViewById(R.id.gesture_tip_text)).getText().toString());
		unlocker.onPatternDetected(pattern);
		assertTrue(unlocker.isFinishing());

		// toggles hold after a restart
		((ToggleButton) security.findViewById(R.id.voice_enabled_toggle)).setChecked(false);
		((ToggleButton) security.findViewById(R.id.quick_confirm_toggle)).setChecked(true);
		// onCreate reads the settings back, and quick confirm also reaches the trade service's
		// term config.
		app.onCreate();
		assertFalse(JxtApplication.voiceEnabled);
		assertTrue(JxtApplication.quickConfirm);
		assertTrue(app.getTradeService().getTermConfig().isQPConfirm());
		assertTrue(app.isGestureEnabled());
	}
}
