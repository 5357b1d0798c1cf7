package com.ralvaro.taxi;

import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.ralvaro.taxi.activity.SigninActivity;

/**
 * The start command's host (README, "Start"): Robolectric is this app's host and runs only under JUnit.
 * It starts the payment server stand-in, launches the manifest's launcher activity with the real
 * JxtApplication and prints the texts on the screen. With -Dstart.user and -Dstart.pwd it also logs in
 * and prints the screen the app goes to.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		// The server must be up before the login screen is built.
		AppTestSupport.startServer();
		final Activity login = Robolectric.buildActivity(SigninActivity.class).setup().get();
		System.out.println("== " + login.getClass().getSimpleName() + "\n" + AppTestSupport.screen(login));
		String user = System.getProperty("start.user");
		// Without start.user, only the login screen is printed.
		if (user == null) {
			return;
		}
		((EditText) login.findViewById(R.id.userIdEdit)).setText(user);
		((EditText) login.findViewById(R.id.userPwd)).setText(System.getProperty("start.pwd", ""));
		login.findViewById(R.id.loginButton).performClick();
		AppTestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Ends when login leaves the screen or the logging-in dialog has changed.
				return login.isFinishing() || !AppTestSupport.dialog().contains("登录中");
			}
		});
		Intent next = shadowOf(login).getNextStartedActivity();
		// Nothing started means login did not get through; the dialog says why.
		if (next == null) {
			System.out.println("== dialog\n" + AppTestSupport.dialog());
			return;
		}
		// The next screen is built from the intent's class name, so any activity that login starts
		// is printed.
		Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		System.out.println("== " + main.getClass().getSimpleName() + "\n" + AppTestSupport.screen(main));
	}
}
