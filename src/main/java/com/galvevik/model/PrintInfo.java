/*
 * Serializable set of receipt fields for a finished transaction, such as merchant and terminal
 * ids, card number, type, authorisation code, reference number, time, amount and trace id, each
 * stored as text. Every field starts as an empty string, so getters return "" rather than null
 * until set. The setters for merchant id, merchant name and terminal id write a debug log line.
 * The other setters assign without logging.
 */
package com.galvevik.model;

import android.util.Log;

import java.io.Serializable;

public class PrintInfo implements Serializable {

	private static final long serialVersionUID = -1282375816011813831L;
	/**
	 * Tag for the Log.d calls, taken from the simple class name. It is package-private, so other
	 * classes in the package can reuse it.
	 */
	static final String LOG_TAG = PrintInfo.class.getSimpleName();

	private String mchtId = "";
	private String mchtName = "";
	private String termId = "";
	private String operId = "";
	/**
	 * The card number is kept exactly as given; nothing here masks or checks it.
	 */
	private String cardNo = "";
	private String transType = "";
	private String authCode = "";
	private String refnum = "";
	private String transTime = "";
	private String amount = "";
	private String traceId = "";

	public PrintInfo() {

	}

	public void setMchtId(String mchtId) {
		// Logs the raw value, null included, before storing it.
		Log.d(LOG_TAG, "setMchtId = " + mchtId);
		this.mchtId = mchtId;
	}

	public String getMchtId() {
		return this.mchtId;
	}

	public void setMchtName(String mchtName) {
		Log.d(LOG_TAG, "setMchtName = " + mchtName);
		this.mchtName = mchtName;
	}

	public String getMchtName() {
		return mchtName;
	}

	public void setTermId(String termId) {
		Log.d(LOG_TAG, "setTermId = " + termId);
		this.termId = termId;
	}

	public String getTermId() {
		return this.termId;
	}

	public void setOperId(String operId) {
		this.operId = operId;
	}

	public String getOperId() {
		return this.operId;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public String getCardNo() {
		return this.cardNo;
	}

	public void setTransType(String transType) {
		this.transType = transType;
	}

	public String getTransType() {
		return this.transType;
	}

	public void setAuthCode(String authCode) {
		this.authCode = authCode;
	}

	public String getAuthCode() {
		return this.authCode;
	}

	public void setRefnum(String refnum) {
		this.refnum = refnum;
	}

	public String getRefnum() {
		return this.refnum;
	}

	public void setTransTime(String transTime) {
		this.transTime = transTime;
	}

	public String getTransTime() {
		return this.transTime;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getAmount() {
		return this.amount;
	}

	public void setTraceId(String traceId) {
		this.traceId = traceId;
	}

	public String getTraceId() {
		return this.traceId;
	}
}
