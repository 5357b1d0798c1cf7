/*
 * Holds app-wide state in public static flags and in an AppState and a MerchantInfo restored from
 * preferences in onCreate. Manifest metadata supplies the server URL and key when none is saved,
 * and it sets the build switches on every start. updateState copies stored flags into the statics,
 * and saveConfig writes them back before saving. A change to a static is therefore kept only if
 * saveConfig follows. Reader access goes through getTradeService, which fetches MPosManage again
 * on each call.
 */
package com.ralvaro.taxi;

import android.app.Application;

import com.galvevik.manage.MPosManage;
import com.galvevik.model.TermConfig;
import com.galvevik.util.Helpers;
import com.ralvaro.taxi.data.AppState;
import com.ralvaro.taxi.data.MerchantInfo;
import com.ralvaro.taxi.utils.AppUtils;
import com.ralvaro.taxi.utils.VoicePlayer;

/**
 * 应用程序：保存配置信息(AppState)和终端信息(MerchantInfo)
 */
public class JxtApplication extends Application {

	/**
	 * Set in onCreate; getInstance returns null until the application has been created.
	 */
	private static JxtApplication instance;

	// 发布版本
	public static boolean release = true;
	// 授权模式(营销活动)
	public static boolean authMode = false;
	// 本地帐单模式
	public static boolean localMode = false;
	// 是否已绑定设备
	public static boolean deviceBound = false;
	// 是否有新推送消息
	public static boolean hasPushMsg = false;
	public static String pushMsg = "";
	public static boolean voiceEnabled = true;
	public static boolean quickConfirm = false;
	public static VoicePlayer voicePlayer;
	// 最后位置
	public static double latitude = 0;
	public static double longitude = 0;
	public static String address = "";

	/**
	 * Read from manifest metadata on every start and never taken from saved state.
	 */
	private static boolean https = false;
	private static boolean minAmount = false;
	private static boolean uploadEnabled = true;

	private AppState state;
	private MerchantInfo terminal;
	private boolean terminalSaved = false;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// Any exception while restoring falls back to a fresh AppState; the terminal record is
		// restored the same way.
		try {
			state = (AppState) Helpers.getObjFromPref(this, "state", AppState.class);
		} catch (Exception e) {
			state = new AppState();
		}
		try {
			terminal = (MerchantInfo) Helpers.getObjFromPref(this, "terminal", MerchantInfo.class);
		} catch (Exception e) {
			terminal = new MerchantInfo();
		}
		// An empty saved URL means no server has been stored yet, so the URL and signing key both
		// come from metadata. A saved URL keeps its stored key as well.
		if (state.getTradeUrl().length() == 0) {
			state.setTradeUrl(AppUtils.getMetaData(this, "server_url"));
			state.setTradeKey(AppUtils.getMetaData(this, "sign_key"));
		}
		// Opt-in flags need the exact text "true". release and upload_enabled are opt-out: any
		// other value, including null, keeps them on.
		https = "true".equals(AppUtils.getMetaData(this, "https"));
		release = !"false".equals(AppUtils.getMetaData(this, "release"));
		authMode = "true".equals(AppUtils.getMetaData(this, "auth_mode"));
		localMode = "true".equals(AppUtils.getMetaData(this, "local_mode"));
		minAmount = "true".equals(AppUtils.getMetaData(this, "limit_min_amount"));
		uploadEnabled = !"false".equals(AppUtils.getMetaData(this, "upload_enabled"));
		// The voice player must exist before updateState, which sets whether it is enabled.
		voicePlayer = new VoicePlayer(this);
		updateState();
	}

	public static JxtApplication getInstance() {
		return instance;
	}

	public static boolean isHttps() {
		return https;
	}

	/** 收款是否限制最低金额 */
	public static boolean limitMinAmount() {
		return minAmount;
	}

	/** 从保存的配置恢复各标志 */
	public void updateState() {
		// Copies saved flags into the public statics. Screens read and change the statics, so
		// saveConfig must follow to keep any change.
		deviceBound = state.isBindedDev();
		hasPushMsg = state.isNewPushMsg();
		voiceEnabled = state.isVoiceEnabled();
		quickConfirm = state.isQpConfirm();
		voicePlayer.setEnabled(voiceEnabled);
	}

	/** 保存配置信息 */
	public void saveConfig() {
		// The static values are written back into state before the whole object is saved under the
		// key state.
		state.setBindedDev(deviceBound);
		state.setNewPushMsg(hasPushMsg);
		state.setVoiceEnabled(voiceEnabled);
		state.setQpConfirm(quickConfirm);
		Helpers.saveObjToPref(this, "state", state);
	}

	/** 设置变更后同步到读卡器(快速确认) */
	public void refreshSettings() {
		// Only the quick-confirm flag changes; other reader parameters keep their current values.
		MPosManage pos = getTradeService();
		TermConfig config = pos.getTermConfig();
		if (config == null) {
			// 读卡器未连接且未保存过参数
			config = new TermConfig();
		}
		config.setQPConfirmFlag(quickConfirm);
		pos.setTermConfig(config);
	}

	public MerchantInfo getTerminal() {
		return terminal;
	}

	/**
	 * The in-memory terminal is replaced even when the save fails; terminalSaved records whether
	 * the write succeeded.
	 */
	public void saveTerminal(MerchantInfo info) {
		terminal = info;
		try {
			Helpers.saveObjToPref(this, "terminal", info);
			terminalSaved = true;
		} catch (Exception e) {
			terminalSaved = false;
		}
	}

	public boolean isTerminalSaved() {
		return terminalSaved;
	}

	/** MPOS设备：disconnect会清除单例，故每次重新获取 */
	public MPosManage getTradeService() {
		return MPosManage.getInstance(this);
	}

	public boolean isDeviceConnected() {
		return getTradeService().isConnected();
	}

	public void cancelTrade() {
		getTradeService().cancelProcess();
	}

	/** 终端流水号 */
	public String getTraceNo() {
		// refreshTraceId updates the config before its trace id is read. Unlike refreshSettings,
		// no null check is made, so a reader config must already exist.
		MPosManage pos = getTradeService();
		TermConfig config = pos.getTermConfig();
		pos.refreshTraceId(config);
		return config.getTraceId();
	}

	public int getMaxRetry() {
		return 3;
	}

	public boolean isSignedIn() {
		return state.isSigninFlag();
	}

	public void setSignedIn(boolean value) {
		// Setters that persist at once call saveConfig; setAutoLogin changes memory only, until
		// the next save.
		state.setSigninFlag(value);
		saveConfig();
	}

	public boolean isAutoLogin() {
		return state.isAutoLogin();
	}

	public void setAutoLogin(boolean value) {
		state.setAutoLogin(value);
	}

	public boolean isGestureEnabled() {
		return state.isGestureFlag();
	}

	public void setGestureEnabled(boolean value) {
		state.setGestureFlag(value);
		saveConfig();
	}

	public boolean isAgreementAccepted() {
		return state.isAcceptLicense();
	}

	public void setAgreementAccepted(boolean value) {
		state.setAcceptLicense(value);
		saveConfig();
	}

	public boolean isUploadEnabled() {
		return uploadEnabled;
	}

	public String getServerUrl() {
		return state.getTradeUrl();
	}

	public String getSignKey() {
		return state.getTradeKey();
	}

	/** 清除会话 */
	public void clearSession() {
		// Dropping the session key is written to storage at once through saveConfig.
		state.setSessionKey(null);
		saveConfig();
	}

	/** 退出前保存配置和终端信息 */
	public void prepareExit() {
		// Saves the config and re-saves the current terminal object, so both survive the exit.
		saveConfig();
		saveTerminal(terminal);
	}
}
