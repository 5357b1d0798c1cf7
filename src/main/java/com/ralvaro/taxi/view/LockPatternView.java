package com.ralvaro.taxi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势密码九宫格
 */
public class LockPatternView extends View {

	/**
	 * 九宫格中的一个点
	 */
	public static class Cell {
		final int row;
		final int column;

		private Cell(int row, int column) {
			this.row = row;
			this.column = column;
		}

		/**
		 * Makes a new Cell on every call, so compare cells with equals, not ==.
		 */
		public static Cell of(int row, int column) {
			return new Cell(row, column);
		}

		public int getRow() {
			return row;
		}

		public int getColumn() {
			return column;
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof Cell && ((Cell) o).row == row && ((Cell) o).column == column;
		}

		@Override
		public int hashCode() {
			// Uses the same 0 to 8 index as patternToString, so equal cells give equal hashes.
			return row * 3 + column;
		}
	}

	/**
	 * 保存的界面状态
	 */
	public static class SavedState extends BaseSavedState {
		public static final Parcelable.Creator CREATOR = new SavedStateCreator();
		final String pattern;
		final int displayMode;

		SavedState(Parcelable superState, String pattern, int displayMode) {
			super(superState);
			this.pattern = pattern;
			this.displayMode = displayMode;
		}

		/**
		 * Read order must match writeToParcel: the pattern string first, then the mode.
		 */
		SavedState(Parcel in) {
			super(in);
			pattern = in.readString();
			displayMode = in.readInt();
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			dest.writeString(pattern);
			dest.writeInt(displayMode);
		}
	}

	/**
	 * Cells are kept in the order they were touched, and the lines are drawn in that order.
	 */
	private final List<Cell> pattern = new ArrayList<Cell>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private PatternListener listener;
	private DisplayMode displayMode = DisplayMode.Correct;

	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnPatternListener(PatternListener listener) {
		this.listener = listener;
	}

	public void setDisplayMode(DisplayMode mode) {
		displayMode = mode;
		invalidate();
	}

	public void clearPattern() {
		pattern.clear();
		displayMode = DisplayMode.Correct;
		invalidate();
	}

	private Cell hit(float x, float y) {
		// The view is split into thirds: on a 300px wide view, x=250 gives column 2. Math.max(1,
		// ...) avoids dividing by zero before layout.
		int column = (int) (x * 3 / Math.max(1, getWidth()));
		int row = (int) (y * 3 / Math.max(1, getHeight()));
		if (row < 0 || row > 2 || column < 0 || column > 2) {
			return null;
		}
		return Cell.of(row, column);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Every new touch starts a fresh pattern.
			pattern.clear();
			if (listener != null) {
				listener.onPatternCleared();
				listener.onPatternStart();
			}
			// fall through to take the first cell
		case MotionEvent.ACTION_MOVE:
			Cell cell = hit(event.getX(), event.getY());
			// Each cell is taken once; passing over it again adds nothing.
			if (cell != null && !pattern.contains(cell)) {
				pattern.add(cell);
				if (listener != null) {
					// Listeners get a copy, so later touches do not change what they hold.
					listener.onPatternCellAdded(new ArrayList<Cell>(pattern));
				}
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
			// A touch that hit no cell reports nothing.
			if (listener != null && !pattern.isEmpty()) {
				listener.onPatternDetected(new ArrayList<Cell>(pattern));
			}
			return true;
		}
		// Any other action, such as cancel, is not consumed.
		return false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The radius is a sixth of the smaller cell side: cells of 300x240 give r=40 and a stroke
		// of 20.
		float w = getWidth() / 3f, h = getHeight() / 3f, r = Math.min(w, h) / 6;
		paint.setStrokeWidth(r / 2);
		for (int row = 0; row < 3; row++) {
			for (int column = 0; column < 3; column++) {
				// Selected cells are red in Wrong mode and blue otherwise; unselected cells are
				// gray.
				paint.setColor(pattern.contains(Cell.of(row, column))
						? (displayMode == DisplayMode.Wrong ? Color.RED : Color.rgb(0, 150, 255)) : Color.GRAY);
				canvas.drawCircle(w * column + w / 2, h * row + h / 2, r, paint);
			}
		}
		for (int i = 1; i < pattern.size(); i++) {
			Cell a = pattern.get(i - 1), b = pattern.get(i);
			canvas.drawLine(w * a.column + w / 2, h * a.row + h / 2, w * b.column + w / 2, h * b.row + h / 2, paint);
		}
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		// The mode is saved by ordinal, so reordering DisplayMode changes what a saved state
		// restores.
		return new SavedState(super.onSaveInstanceState(), LockPatternUtils.patternToString(pattern), displayMode.ordinal());
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// The cast assumes the state came from this view's onSaveInstanceState.
		SavedState s = (SavedState) state;
		super.onRestoreInstanceState(s.getSuperState());
		pattern.clear();
		pattern.addAll(LockPatternUtils.stringToPattern(s.pattern));
		displayMode = DisplayMode.values()[s.displayMode];
	}
}
