/*
 * Receives the update check result. A newer version opens dialog 2002 that names it; otherwise a
 * toast says the app is current.
 */
package com.ralvaro.taxi;

import com.ralvaro.taxi.upgrade.UpdateManager;

/**
 * 检查更新结果
 */
class CheckUpdateListener implements UpdateManager.CheckListener {
	final AboutActivity owner;

	CheckUpdateListener(AboutActivity activity) {
		owner = activity;
	}

	@Override
	public void onChecked(boolean hasNewVersion, String versionName) {
		if (hasNewVersion) {
			owner.showMessageDialog(2002, "检查更新", "发现新版本" + versionName + ",请到官方网站下载更新");
		} else {
			owner.showToast("已是最新版本");
		}
	}
}
