/*
 * Gesture lock screen with two modes chosen by the set extra. Unlock mode checks each drawn
 * pattern against the saved one and finishes with RESULT_OK on a match. Set mode needs at least
 * four points and asks for the pattern twice. It saves the pattern only when both drawings are
 * equal. The static helpers let other screens test for or clear a saved pattern without opening
 * this screen.
 */
package com.ralvaro.taxi;

import android.os.Bundle;
import android.widget.TextView;

import com.ralvaro.taxi.view.DisplayMode;
import com.ralvaro.taxi.view.LockPatternUtils;
import com.ralvaro.taxi.view.LockPatternView;
import com.ralvaro.taxi.view.PatternListener;

import java.util.List;

/**
 * 手势密码：设置(extra "set"为true)或解锁
 */
public class UnlockGestureActivity extends BaseActivity implements PatternListener {

	private LockPatternView lockView;
	private TextView tipText;
	private boolean setting;
	/**
	 * First drawing in set mode; while it is null, the next valid drawing is taken as the first.
	 */
	private List firstPattern;

	private static LockPatternUtils utils() {
		// Built on the application context, so the static helpers need no activity.
		return new LockPatternUtils(JxtApplication.getInstance());
	}

	public static boolean hasGesturePassword() {
		return utils().savedPatternExists();
	}

	public static void clearGesturePassword() {
		utils().clearLock();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gesture);
		setting = getIntent().getBooleanExtra("set", false);
		titleText = (TextView) findViewById(R.id.titleText);
		titleText.setText(setting ? "设置手势密码" : "手势密码解锁");
		tipText = (TextView) findViewById(R.id.gesture_tip_text);
		tipText.setText(setting ? "请绘制手势密码" : "请绘制手势密码解锁");
		lockView = (LockPatternView) findViewById(R.id.gesture_view);
		lockView.setOnPatternListener(this);
	}

	@Override
	public void onPatternDetected(List pattern) {
		if (!setting) {
			if (utils().checkPattern(pattern)) {
				setResult(RESULT_OK);
				finish();
			} else {
				lockView.setDisplayMode(DisplayMode.Wrong);
				tipText.setText("手势密码错误,请重新绘制");
			}
		} else if (pattern.size() < 4) {
			lockView.setDisplayMode(DisplayMode.Wrong);
			tipText.setText("至少连接4个点,请重新绘制");
		} else if (firstPattern == null) {
			firstPattern = pattern;
			lockView.clearPattern();
			tipText.setText("请再次绘制手势密码");
		} else if (firstPattern.equals(pattern)) {
			utils().saveLockPattern(pattern);
			showToast("手势密码设置成功");
			setResult(RESULT_OK);
			finish();
		} else {
			// A mismatch discards the first drawing, so setting starts again from the first step.
			firstPattern = null;
			lockView.setDisplayMode(DisplayMode.Wrong);
			tipText.setText("两次绘制不一致,请重新设置");
		}
	}

	@Override
	public void onPatternCleared() {
	}

	@Override
	public void onPatternCellAdded(List pattern) {
	}

	@Override
	public void onPatternStart() {
		// In set mode after a valid first drawing, the repeat prompt stays; otherwise the tip
		// clears while drawing.
		tipText.setText(setting && firstPattern != null ? "请再次绘制手势密码" : "");
	}
}
