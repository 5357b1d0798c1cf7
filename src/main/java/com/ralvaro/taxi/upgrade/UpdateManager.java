package com.ralvaro.taxi.upgrade;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;

import com.ralvaro.taxi.storage.BaseDao;

/**
 * 版本更新：当前版本与本地版本表(t_app_ver)中记录的最新版本比较
 */
public class UpdateManager {

	/**
	 * 检查更新结果
	 */
	public interface CheckListener {
		/**
		 * @param hasNewVersion 是否有新版本
		 * @param versionName 最新版本名称
		 */
		void onChecked(boolean hasNewVersion, String versionName);
	}

	private final Context context;

	public UpdateManager(Context context) {
		this.context = context;
	}

	/**
	 * Returns null when the lookup fails. Callers then use version code 0 and an empty name.
	 */
	private static PackageInfo packageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e) {
			return null;
		}
	}

	public static String getVersionName(Context context) {
		PackageInfo info = packageInfo(context);
		return info == null ? "" : info.versionName;
	}

	/**
	 * 检查更新
	 */
	public void start2(CheckListener listener) {
		PackageInfo info = packageInfo(context);
		// Starts from the installed code; a row counts only if its number is strictly greater.
		int current = info == null ? 0 : info.versionCode;
		// If no row is newer, the installed name is reported with hasNew false.
		String newest = getVersionName(context);
		boolean hasNew = false;
		Cursor cursor = new BaseDao(context).queryRecords("t_app_ver", null, null);
		if (cursor != null) {
			// The highest number wins whatever the row order. With installed 5 and rows 6, 8, 7,
			// row 8's name is reported.
			for (boolean more = cursor.moveToFirst(); more; more = cursor.moveToNext()) {
				int number = cursor.getInt(cursor.getColumnIndex("number"));
				if (number > current) {
					current = number;
					newest = cursor.getString(cursor.getColumnIndex("name"));
					hasNew = true;
				}
			}
			cursor.close();
		}
		// Called synchronously on the caller's thread.
		listener.onChecked(hasNew, newest);
	}
}
