/*
 * Holds the app's saved settings and session in one serializable object: the bound device's MAC
 * and id, the login account and password, merchant, terminal and settlement details, the
 * organisation account, trade and parameter URLs, and on/off options for login, gesture, voice and
 * similar features. It has no logic beyond plain getters and setters that store and return each
 * value as given, plus a toString that joins most fields into one line. Nothing here checks values
 * or saves the object; callers decide when fields are filled and read.
 */
package com.ralvaro.taxi.data;

import java.io.Serializable;

public class AppState implements Serializable {
	/**
	 * Every String field starts as "" rather than null, so getters return an empty string until a
	 * setter runs; sessionKey is the single exception.
	 */
	private String deviceMac = "";
	private String deviceId = "";
	private String userAcct = "";
	private String userPwd = "";
	private String userName = "";
	private String mchtName = "";
	private String mchtId = "";
	private String termId = "";
	private String settleAcct = "";
	private String settleName = "";
	private String settleDesc = "";
	private String settleFlag = "";
	/**
	 * The balance is kept as text; this class never parses or formats it, so the stored string is
	 * exactly what getSettleBal returns.
	 */
	private String settleBal = "";
	private String orgName = "";
	private String orgAcctPan = "";
	private String orgAcctName = "";
	/**
	 * Starts at 0; setRunTimes replaces the value outright, so any counting up has to be done by
	 * the caller before it stores the new total.
	 */
	private int runTimes = 0;
	private String tradeUrl = "";
	private String tradeKey = "";
	private String paramUrl = "";
	/**
	 * All boolean options start false except voiceEnabled, which starts true, so a fresh instance
	 * has voice on and every other option off.
	 */
	private boolean acceptLicense = false;
	private boolean fastLogin = false;
	private boolean autoLogin = false;
	private boolean gestureFlag = false;
	private boolean signinFlag = false;
	private boolean bindedDev = false;
	private boolean voiceEnabled = true;
	private boolean secureMode = false;
	private boolean qpConfirm = false;
	/**
	 * Stored as whatever string the caller passes; no date format is applied or checked.
	 */
	private String lastLoginTime = "";
	private boolean actSpeaked = false;
	private boolean autoSign = false;
	private boolean newPushMsg = false;
	/**
	 * Starts null, unlike the other strings, so a check for "" does not detect an unset session
	 * key; callers must test for null.
	 */
	private String sessionKey = null;

	public void setDeviceMac(String mac) {
		this.deviceMac = mac;
	}

	public String getDeviceMac() {
		return this.deviceMac;
	}

	public void setAcceptLicense(boolean value) {
		acceptLicense = value;
	}

	public void setRunTimes(int value) {
		runTimes = value;
	}

	public void setDeviceId(String value) {
		deviceId = value;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setFastLogin(boolean value) {
		fastLogin = value;
	}

	public void setUserAcct(String value) {
		userAcct = value;
	}

	public String getUserAcct() {
		return this.userAcct;
	}

	public void setAutoLogin(boolean value) {
		autoLogin = value;
	}

	public void setUserPwd(String value) {
		userPwd = value;
	}

	public String getUserPwd() {
		return this.userPwd;
	}

	public void setGestureFlag(boolean value) {
		gestureFlag = value;
	}

	public void setUserName(String value) {
		userName = value;
	}

	public String getUserName() {
		return this.userName;
	}

	public void setSigninFlag(boolean value) {
		signinFlag = value;
	}

	public String getMchtId() {
		return mchtId;
	}

	public void setMchtId(String mchtId) {
		this.mchtId = mchtId;
	}

	public void setBindedDev(boolean value) {
		bindedDev = value;
	}

	public String getTermId() {
		return this.termId;
	}

	public void setTermId(String termId) {
		this.termId = termId;
	}

	public void setVoiceEnabled(boolean value) {
		voiceEnabled = value;
	}

	public String getSettleAcct() {
		return this.settleAcct;
	}

	public void setSettleAcct(String value) {
		settleAcct = value;
	}

	public void setSecureMode(boolean b) {
		this.secureMode = b;
	}

	public String getSettleName() {
		return this.settleName;
	}

	public void setSettleName(String name) {
		this.settleName = name;
	}

	public void setQpConfirm(boolean value) {
		this.qpConfirm = value;
	}

	public String getSettleDesc() {
		return this.settleDesc;
	}

	public void setSettleDesc(String desc) {
		this.settleDesc = desc;
	}

	public void setActSpeaked(boolean value) {
		actSpeaked = value;
	}

	public String getSettleFlag() {
		return this.settleFlag;
	}

	public void setSettleFlag(String value) {
		this.settleFlag = value;
	}

	public void setAutoSign(boolean value) {
		autoSign = value;
	}

	public String getSettleBal() {
		return settleBal;
	}

	public void setSettleBal(String value) {
		settleBal = value;
	}

	public void setNewPushMsg(boolean value) {
		newPushMsg = value;
	}

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String name) {
		orgName = name;
	}

	public String getOrgAcctPan() {
		return orgAcctPan;
	}

	public void setOrgAcctPan(String pan) {
		orgAcctPan = pan;
	}

	public String getOrgAcctName() {
		return orgAcctName;
	}

	public void setOrgAcctName(String name) {
		orgAcctName = name;
	}

	public int getRunTimes() {
		return runTimes;
	}

	public void setTradeUrl(String url) {
		tradeUrl = url;
	}

	public String getTradeUrl() {
		return tradeUrl;
	}

	public void setTradeKey(String key) {
		tradeKey = key;
	}

	public String getTradeKey() {
		return tradeKey;
	}

	public void setLastLoginTime(String time) {
		lastLoginTime = time;
	}

	public boolean isAcceptLicense() {
		return acceptLicense;
	}

	/**
	 * Accepts null as well, which puts the key back into its unset state.
	 */
	public void setSessionKey(String value) {
		this.sessionKey = value;
	}

	public boolean isFastLogin() {
		return fastLogin;
	}

	public boolean isAutoLogin() {
		return autoLogin;
	}

	public boolean isGestureFlag() {
		return gestureFlag;
	}

	public boolean isSigninFlag() {
		return signinFlag;
	}

	public boolean isBindedDev() {
		return bindedDev;
	}

	public boolean isVoiceEnabled() {
		return voiceEnabled;
	}

	public boolean isSecureMode() {
		return secureMode;
	}

	public String getLastLoginTime() {
		return lastLoginTime;
	}

	public boolean isQpConfirm() {
		return qpConfirm;
	}

	public boolean isActSpeaked() {
		return actSpeaked;
	}

	public boolean isAutoSign() {
		return this.autoSign;
	}

	public boolean isNewPushMsg() {
		return this.newPushMsg;
	}

	public String getSessionKey() {
		return sessionKey;
	}

	/**
	 * Builds a single comma-separated key:value line; settleDesc, secureMode, autoSign and
	 * sessionKey are not included, and some boolean options print under an is prefix, such as
	 * isFastLogin, rather than their field names.
	 */
	@Override
	public String toString() {
		return "deviceMac:" + deviceMac + ",deviceId:" + deviceId
				+ ",userAcct:" + userAcct + ",userPwd:" + userPwd + ",userName:"
				+ userName + ",mchtName:" + mchtName + ",mchtId:" + mchtId
				+ ",termId:" + termId + ",settleAcct:" + settleAcct
				+ ",settleName:" + settleName + ",settleFlag:" + settleFlag
				+ ",settleBal:" + settleBal + ",runTimes:" + runTimes
				+ ",tradeUrl:" + tradeUrl + ",tradeKey:" + tradeKey
				+ ",paramUrl:" + paramUrl + ",isFastLogin:" + fastLogin
				+ ",isAutoLogin:" + autoLogin + ",lastLoginTime:"
				+ lastLoginTime + ",gestureFlag:" + gestureFlag + ",signinFlag:"
				+ signinFlag + ",isBindedDev:" + bindedDev + ",isVoiceEnabled:"
				+ voiceEnabled + ",isAcceptLicense:" + acceptLicense
				+ "orgName:" + orgName + ",orgAcctPan:" + orgAcctPan
				+ ",orgAcctName:" + orgAcctName + ",isActSpeaked:"
				+ actSpeaked + ",isNewPushMsg:" + newPushMsg + ",isQPConfirm:"
				+ qpConfirm;
	}
}
