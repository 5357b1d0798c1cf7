/*
 * Serializable record of one finished transaction: serial and request time, channel and user, card
 * account and bank, amounts and fee, type, status and merchant name. Fields start with preset
 * non-empty values, so a getter returns that preset until the matching setter runs. Most setters,
 * and the getters for transType and mchtName, write the value to the debug log under TAG.
 */
package com.ralvaro.taxi.data;

import android.util.Log;

import com.ralvaro.taxi.utils.AppUtils;

import java.io.Serializable;

public class TransactionRecord implements Serializable {
	private static final String TAG = TransactionRecord.class.getSimpleName();

	private String version = "1";
	private String serialNo = "2013010115310080022540001";
	private String reqTime = "20130813153620";
	private String channelId = "12345678";
	private String userName = "18912345678";
	private String flag = "1";
	private String acctPan = "6225767300948205";
	private String acctBank = "民生银行";
	private String acctName = "张三";
	private String amount = "30000";
	private String remark = "无交易记录";
	private String respCode = "0";
	private String transType = "132020";
	private String transFee = "2";
	/**
	 * amount, transFee and transAmt are independent strings; this class never adds, parses or
	 * checks them against each other.
	 */
	private String transAmt = "30200";
	private String resultCode = "00";
	private String transNo = "201301011531008002254";
	private String transStatus = "0";
	private String transTime = "20130813153620";

	private String mchtName = "";
	/**
	 * Held apart from mchtName; neither setter derives one from the other, so each must be set on
	 * its own.
	 */
	private String mchtNameRaw = "";

	private String extra1 = "";
	private String extra2 = "";

	public void setChannelId(String value) {
		Log.d(TAG, "setChannelId = " + value);
		this.channelId = value;
	}

	public String getChannelId() {
		return this.channelId;
	}

	public void setUserName(String value) {
		Log.d(TAG, "setUserName = " + value);
		this.userName = value;
	}

	public String getUserName() {
		return this.userName;
	}

	public void setAcctPan(String value) {
		// The card number reaches the log only through AppUtils.maskBankCard, while the stored
		// value is the one passed in.
		Log.d(TAG, "setAcctPan = " + AppUtils.maskBankCard(value));
		this.acctPan = value;
	}

	public String getAcctPan() {
		return this.acctPan;
	}

	public void setAcctBank(String value) {
		Log.d(TAG, "setAcctBank = " + value);
		this.acctBank = value;
	}

	public String getAcctBank() {
		return this.acctBank;
	}

	public void setAcctName(String value) {
		Log.d(TAG, "setAcctName = " + value);
		this.acctName = value;
	}

	public String getAcctName() {
		return this.acctName;
	}

	public void setTransType(String value) {
		Log.d(TAG, "setTransType = " + value);
		this.transType = value;
	}

	/**
	 * Reading transType also logs it, so each call to this getter adds a debug line.
	 */
	public String getTransType() {
		Log.d(TAG, "getTransType = " + transType);
		return this.transType;
	}

	public void setTransFee(String value) {
		Log.d(TAG, "setTransFee = " + value);
		this.transFee = value;
	}

	public String getTransFee() {
		return this.transFee;
	}

	public void setTransAmt(String value) {
		Log.d(TAG, "setTransAmt = " + value);
		this.transAmt = value;
	}
	
	public String getTransAmt() {
		return this.transAmt;
	}

	public void setTransNo(String value) {
		Log.d(TAG, "setTransNo = " + value);
		this.transNo = value;
	}
	
	/**
	 * Unlike most setters here, the status is stored without a log line.
	 */
	public void setTransStatus(String value) {
		this.transStatus = value;
	}

	public String getTransStatus() {
		return this.transStatus;
	}
	
	public void setTransTime(String value) {
		Log.d(TAG, "setTransTime = " + value);
		this.transTime = value;
	}

	public String getTransTime() {
		return this.transTime;
	}

	public void setMchtName(String mchtName) {
		Log.d(TAG, "setMchtName = " + mchtName);
		this.mchtName = mchtName;
	}

	public String getMchtName() {
		Log.d(TAG, "getMchtName = " + mchtName);
		return this.mchtName;
	}

	public void setMchtNameRaw(String mchtName) {
		Log.d(TAG, "setMchtName = " + mchtName);
		this.mchtNameRaw = mchtName;
	}

	public String getMchtNameRaw() {
		return this.mchtNameRaw;
	}
}
