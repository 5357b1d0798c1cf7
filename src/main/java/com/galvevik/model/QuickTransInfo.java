/*
 * Extends the card data of QuickCardInfo with what one transaction needs. This includes merchant
 * and terminal ids, trade type, timeout, a BigDecimal amount, card serial, balance, field 55,
 * date, time, trace id, track 3, input mode, card type, PIN, offline and encryption flags, and a
 * record list. Callers fill it through setters and may reuse one instance by calling clear between
 * transactions. clear resets only the fields declared here, not the inherited card fields.
 * toString produces a log line with the PIN and track 3 masked.
 */
package com.galvevik.model;

import android.util.Log;

import java.math.BigDecimal;
import java.util.List;

public class QuickTransInfo extends QuickCardInfo {

	private static final long serialVersionUID = 5518881160803086445L;
	private String mchtId = "";
	private String termId = "";
	private TradeType transType;
	private int timeout = 30;
	/**
	 * Starts at 0.00 with scale 2. The setter stores whatever BigDecimal it gets, null included.
	 */
	private BigDecimal transAmount = new BigDecimal("0.00");
	// 校验值
	private String message = "";
	// 卡序列号
	private String cardSN = "";
	// 卡内余额
	private String balance = "";
	// 55域
	private String field55 = "";
	// 交易日期
	private String transDate = "";
	// 交易时间
	private String transTime = "";
	// 主机流水号
	private String traceId = "";
	// 3磁道信息
	private String track3 = "";
	// 刷卡方式
	private String inputMode = "";
	// 卡类型
	private String cardType = "";
	private String pin = "";

	private boolean offLineFlag = false;

	/**
	 * Defaults to true, the same value that clear restores.
	 */
	private boolean encryptFlag = true;

	/**
	 * Raw List stored and returned by reference, so a caller's later changes to the list show
	 * through here.
	 */
	private List recards;

	public QuickTransInfo() {

	}

	public void setMchtId(String mchtId) {
		this.mchtId = mchtId;
	}

	public String getMchtId() {
		return this.mchtId;
	}

	public void setTermId(String termId) {
		this.termId = termId;
	}

	public String getTermId() {
		return this.termId;
	}

	public void setTradeType(TradeType transType) {
		this.transType = transType;
	}

	public TradeType getTradeType() {
		return this.transType;
	}

	public void setTimeOut(int timeout) {
		this.timeout = timeout;
	}

	public int getTimeOut() {
		return this.timeout;
	}

	public void setTransAmount(BigDecimal transAmount) {
		this.transAmount = transAmount;
	}

	public BigDecimal getTransAmount() {
		return this.transAmount;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getMessage() {
		return this.message;
	}

	public void setCardSN(String cardSN) {
		this.cardSN = cardSN;
	}

	public String getCardSN() {
		return this.cardSN;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public String getBalance() {
		return this.balance;
	}

	public void setField55(String field55) {
		this.field55 = field55;
	}

	public String getField55() {
		return this.field55;
	}

	public void setTransDate(String transDate) {
		this.transDate = transDate;
	}

	public String getTransDate() {
		return this.transDate;
	}

	public void setTransTime(String transTime) {
		this.transTime = transTime;
	}

	public String getTransTime() {
		return this.transTime;
	}

	public void setTraceId(String traceId) {
		this.traceId = traceId;
	}

	public String getTraceId() {
		return this.traceId;
	}

	public void setTrack3(String track3) {
		this.track3 = track3;
	}

	public String getTrack3() {
		return this.track3;
	}

	public String getInputMode() {
		return inputMode;
	}

	public void setInputMode(String inputMode) {
		this.inputMode = inputMode;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public String getCardType() {
		return this.cardType;
	}

	public void setPin(String pin) {
		this.pin = pin;
	}

	public String getPin() {
		return this.pin;
	}

	public void setOffLineFlag(boolean offLineFlag) {
		this.offLineFlag = offLineFlag;
	}

	public boolean isOffLine() {
		return this.offLineFlag;
	}

	public void setEncryptFlag(boolean encryptFlag) {
		this.encryptFlag = encryptFlag;
	}

	public boolean isEncryptTrack() {
		return this.encryptFlag;
	}

	public void setTransRecords(List recards) {
		this.recards = recards;
	}

	public List getTransRecords() {
		return this.recards;
	}

	/**
	 * Resets the strings declared here to "" and both flags to their defaults. It leaves
	 * transType, timeout, transAmount and the record list untouched, as well as every inherited
	 * field such as pan and track 2. A caller reusing the object for a new trade must reset those
	 * fields itself.
	 */
	public void clear() {
		this.mchtId = "";
		this.termId = "";
		this.message = "";
		this.cardSN = "";
		this.balance = "";
		this.field55 = "";
		this.transDate = "";
		this.transTime = "";
		this.traceId = "";
		this.track3 = "";
		this.inputMode = "";
		this.cardType = "";
		this.pin = "";
		this.offLineFlag = false;
		this.encryptFlag = true;
	}

	/**
	 * Returns null only if building the text throws. A null trade type prints as "null" through
	 * the conditional, and other null fields print as "null" through string concatenation.
	 */
	public String toString() {
		String result = null;
		try {
			// The pin and track 3 are masked in the text.
			result = "mchtId=" + mchtId +
					",termId=" + termId +
					",transType=" + (transType == null ? null : transType.getName()) +
					",timeout=" + timeout +
					",transAmount=" + transAmount +
					",message=" + message +
					",cardSN=" + cardSN +
					",balance=" + balance +
					",field55=" + field55 +
					",transDate=" + transDate +
					",transTime=" + transTime +
					",traceId=" + traceId +
					",track3=***" +
					",inputMode=" + inputMode +
					",cardType=" + cardType +
					",pin=***" +
					",offLineFlag=" + offLineFlag +
					",encryptFlag=" + encryptFlag;

		} catch (Exception ex) {
			Log.e("MPOS","QuickTransInfoToStringException:"+ex.getMessage());
		}
		return result;
	}
}
