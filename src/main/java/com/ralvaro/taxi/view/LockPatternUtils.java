package com.ralvaro.taxi.view;

import android.content.Context;
import android.os.FileObserver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 手势密码的保存与校验：密码的SHA-1摘要保存在gesture.key文件中
 */
public class LockPatternUtils {

	/**
	 * Static, so every instance in the process shares one file, one flag and one observer.
	 */
	static final AtomicBoolean hasPatternFile = new AtomicBoolean(false);
	static File patternFile;
	private static GestureFileObserver observer;

	public LockPatternUtils(Context context) {
		// Set up only on the first instance; later instances reuse the same file and observer.
		if (patternFile == null) {
			File dir = context.getFilesDir();
			patternFile = new File(dir, "gesture.key");
			// A missing or empty file counts as no pattern.
			hasPatternFile.set(patternFile.length() > 0L);
			observer = new GestureFileObserver(dir.getAbsolutePath(),
					FileObserver.CLOSE_WRITE | FileObserver.DELETE | FileObserver.MOVED_TO | FileObserver.CREATE);
			observer.startWatching();
		}
	}

	public static String patternToString(List<LockPatternView.Cell> pattern) {
		StringBuilder sb = new StringBuilder();
		for (LockPatternView.Cell c : pattern) {
			// Each cell becomes one digit, row*3+column, from 0 to 8. Row 1, column 2 gives 5, and
			// the top row drawn left to right gives "012".
			sb.append(c.row * 3 + c.column);
		}
		return sb.toString();
	}

	public static List<LockPatternView.Cell> stringToPattern(String s) {
		List<LockPatternView.Cell> list = new ArrayList<LockPatternView.Cell>();
		for (int i = 0; s != null && i < s.length(); i++) {
			// Reverses patternToString: '5' gives row 1, column 2. Only digits 0 to 8 map to
			// cells; null gives an empty list.
			int n = s.charAt(i) - '0';
			list.add(LockPatternView.Cell.of(n / 3, n % 3));
		}
		return list;
	}

	private static byte[] hash(List<LockPatternView.Cell> pattern) {
		try {
			return MessageDigest.getInstance("SHA-1").digest(patternToString(pattern).getBytes());
		} catch (Exception e) {
			return null;
		}
	}

	public boolean savedPatternExists() {
		// Falls back to the file length when the flag is false.
		return hasPatternFile.get() || patternFile.length() > 0L;
	}

	public void saveLockPattern(List<LockPatternView.Cell> pattern) {
		try {
			FileOutputStream out = new FileOutputStream(patternFile);
			// If hashing fails, write throws and the catch marks that no pattern exists.
			out.write(hash(pattern));
			out.close();
			hasPatternFile.set(true);
		} catch (Exception e) {
			hasPatternFile.set(false);
		}
	}

	public boolean checkPattern(List<LockPatternView.Cell> pattern) {
		try {
			RandomAccessFile raf = new RandomAccessFile(patternFile, "r");
			byte[] stored = new byte[(int) raf.length()];
			raf.readFully(stored);
			raf.close();
			// Any read error, including a missing file, counts as a mismatch.
			return Arrays.equals(stored, hash(pattern));
		} catch (Exception e) {
			return false;
		}
	}

	public void clearLock() {
		patternFile.delete();
		hasPatternFile.set(false);
	}
}
