/*
 * Robolectric tests for the sign-in screen. Each test starts the test server through
 * AppTestSupport and builds a fresh SigninActivity. They then type an ID and password and click
 * login. Because the answer comes back later, the tests poll with AppTestSupport.waitUntil until
 * the activity finishes or an error dialog shows. On success they check the next screen and the
 * merchant data left in the static BaseActivity.terminal.
 */
package com.ralvaro.taxi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.widget.EditText;

import com.ralvaro.taxi.AppTestSupport;
import com.ralvaro.taxi.BaseActivity;
import com.ralvaro.taxi.MainActivity;
import com.ralvaro.taxi.R;

@RunWith(RobolectricTestRunner.class)
public class SigninActivityTest {

	SigninActivity activity;

	@Before
	public void start() throws Exception {
		AppTestSupport.startServer();
		// setup() takes the activity through create, start and resume, so its edit fields and
		// button exist before login() looks them up.
		activity = Robolectric.buildActivity(SigninActivity.class).setup().get();
	}

	/**
	 * Fills both fields, then clicks. A login that reaches the server answers later, so callers
	 * must wait for its outcome.
	 */
	void login(String id, String pwd) {
		((EditText) activity.findViewById(R.id.userIdEdit)).setText(id);
		((EditText) activity.findViewById(R.id.userPwd)).setText(pwd);
		activity.findViewById(R.id.loginButton).performClick();
	}

	@Test
	public void operatorLogsInAndReachesTheMainScreen() throws Exception {
		login("8001", "123456");
		// The activity finishing itself is the sign that the login answer arrived and the next
		// screen was started.
		AppTestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return activity.isFinishing();
			}
		});
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// These values come from the static terminal that a successful login fills, not from the
		// activity.
		assertEquals("898440154110001", BaseActivity.terminal.getMchtId());
		assertEquals("深圳出租车管理站", BaseActivity.terminal.getOrgName());
	}

	@Test
	public void wrongPasswordAndEmptyIdStayOnTheLoginScreen() throws Exception {
		login("8001", "111111");
		AppTestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return AppTestSupport.dialog().contains("用户密码错误");
			}
		});
		// The dialog is dismissed first so the second login attempt can run on the same screen.
		AppTestSupport.clickDialog("确定");
		login("", "123456");
		// No wait is needed here: the empty-ID check shows its dialog right away, during the
		// click.
		assertTrue(AppTestSupport.dialog().contains("用户ID不能为空"));
		// Null means neither attempt started another activity.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
