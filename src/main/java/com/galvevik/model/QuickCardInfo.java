/*
 * Serializable holder for card data: the card number, transaction counters, track 2, dates,
 * version, sequence number, country and currency codes, usage control, cardholder name, service
 * code, balance and the single and authorised limits. No field has an initialiser, so every getter
 * returns null until its setter runs, unlike the empty-string defaults of the other model classes.
 * No method validates or converts a value, so formats are left to whoever fills the object.
 * QuickTransInfo extends this class, so these fields also travel with each transaction object.
 */
package com.galvevik.model;

import java.io.Serializable;

public class QuickCardInfo implements Serializable {

	private static final long serialVersionUID = -6241755671786039514L;
	/**
	 * This is an instance field, not static and not transient. Each object therefore carries its
	 * own copy, and the copy is written along with the other fields during serialization.
	 */
	public final String LOG_TAG = QuickCardInfo.class.getSimpleName();

	private String pan;
	// 交易流水
	private String transATC;
	// 上一笔交易流水
	private String oldTransATC;
	/**
	 * Track 2 text is stored as passed, with no masking.
	 */
	private String track2;
	// 生效日期
	private String effectDate;
	// 过期日期
	private String expireDate;
	// 版本
	private String version;
	// 序列号
	private String panSeq;
	// 国别代码--ISO-3166指定的数字国别代码
	private String issuerCountryCode;
	// 使用控制
	private String usageControl;
	// 持卡人姓名
	private String cardholderName;
	// 服务代码
	private String serviceCode;
	// 交易货币码
	private String currencyCode;
	// 余额
	private String amount;
	// 单笔限额
	private String singleLimitAmt;
	// 授权限额
	private String authLimitAmt;

	public QuickCardInfo() {

	}

	public void setPan(String pan) {
		this.pan = pan;
	}

	public String getPan() {
		return this.pan;
	}

	public void setTransATC(String transATC) {
		this.transATC = transATC;
	}

	public String getTransATC() {
		return this.transATC;
	}

	/**
	 * Takes its value under the parameter name transATC but stores it as the previous counter,
	 * separate from the transATC field.
	 */
	public void setOldTransATC(String transATC) {
		this.oldTransATC = transATC;
	}

	public String getOldTransATC() {
		return this.oldTransATC;
	}

	public void setTrack2(String track2) {
		this.track2 = track2;
	}

	public String getTrack2() {
		return this.track2;
	}

	public void setEffectDate(String effectDate) {
		this.effectDate = effectDate;
	}

	public String getEffectDate() {
		return this.effectDate;
	}

	public void setExpireDate(String expireDate) {
		this.expireDate = expireDate;
	}

	public String getExpireDate() {
		return this.expireDate;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getVersion() {
		return this.version;
	}

	public void setPanSeq(String panSeq) {
		this.panSeq = panSeq;
	}

	public String getPanSeq() {
		return this.panSeq;
	}

	public void setIssuerCountryCode(String issuerCountryCode) {
		this.issuerCountryCode = issuerCountryCode;
	}

	public String getIssuerCountryCode() {
		return this.issuerCountryCode;
	}

	public void setUsageControl(String usageControl) {
		this.usageControl = usageControl;
	}

	public String getUsageControl() {
		return this.usageControl;
	}

	public void setCardholderName(String cardholderName) {
		this.cardholderName = cardholderName;
	}

	public String getCardholderName() {
		return this.cardholderName;
	}

	public void setServiceCode(String serviceCode) {
		this.serviceCode = serviceCode;
	}

	public String getServiceCode() {
		return this.serviceCode;
	}

	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}

	public String getCurrencyCode() {
		return this.currencyCode;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getAmount() {
		return this.amount;
	}

	// 单笔限额
	public void setSingleLimitAmt(String singleLimitAmt) {
		this.singleLimitAmt = singleLimitAmt;
	}

	public String getSingleLimitAmt() {
		return this.singleLimitAmt;
	}

	// 授权限额
	public void setAuthLimitAmt(String authLimitAmt) {
		this.authLimitAmt = authLimitAmt;
	}

	public String getAuthLimitAmt() {
		return this.authLimitAmt;
	}
}
