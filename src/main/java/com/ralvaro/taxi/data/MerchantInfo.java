/*
 * Serializable profile of one merchant terminal: merchant and terminal ids, operator id and
 * password, the settlement account with its bank and balance, device ids, and the organisation
 * account above the merchant. Accessors store and return values with no checks, and toString joins
 * most fields into one line for logging.
 */
package com.ralvaro.taxi.data;

import java.io.Serializable;

public class MerchantInfo implements Serializable {
	static final String TAG = MerchantInfo.class.getSimpleName();
	/**
	 * Fields default to empty strings except version and settleFlag, which start as "1".
	 */
	private String version = "1";
	private String mchtName = "";
	private String mchtId = "";
	private String termId = "";
	private String mchtAddr = "";
	private String mchtTel = "";
	private String mchtState = "";
	private String remark = "";
	private String actCode = "";// 激活码
	private String operId = "";
	private String settleType = "";
	/**
	 * salt and hash are stored exactly as the caller passes them; nothing in this class computes
	 * or compares them.
	 */
	private String salt = "";
	private String hash = "";
	private String acctPan = "";
	private String acctName = "";
	private String bankName = "";
	/**
	 * Balance is text; no numeric parsing happens here.
	 */
	private String balance = "";
	/**
	 * Starts as "1", so a profile that never receives a settle flag still reports "1" from
	 * getSettleFlag.
	 */
	private String settleFlag = "1";
	private String deviceMac = "";
	private String deviceId = "";
	private String extraInfo = "";
	/**
	 * Kept as given and left out of toString.
	 */
	private String operPwd = "";

	/**
	 * The organisation block mirrors the merchant's own account pair: orgAcctPan and orgAcctName
	 * sit beside acctPan and acctName, each with its own setter, so filling one pair never fills
	 * the other.
	 */
	private String orgId = "";
	private String orgName = "";
	private String orgAcctPan = "";
	private String orgAcctName = "";

	public void setMchtName(String mchtName) {
		this.mchtName = mchtName;
	}

	public String getMchtName() {
		return this.mchtName;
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

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getDeviceId() {
		return this.deviceId;
	}

	public void setSalt(String salt) {
		this.salt = salt;
	}

	public String getSalt() {
		return this.salt;
	}

	public void setOperId(String operId) {
		this.operId = operId;
	}

	public String getOperId() {
		return this.operId;
	}

	public void setSettleType(String settleType) {
		this.settleType = settleType;
	}

	public String getSettleType() {
		return this.settleType;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}

	public String getHash() {
		return this.hash;
	}

	public void setAcctPan(String acctPan) {
		this.acctPan = acctPan;
	}

	public String getAcctPan() {
		return this.acctPan;
	}

	public void setAcctName(String acctName) {
		this.acctName = acctName;
	}

	public String getAcctName() {
		return this.acctName;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public String getBalance() {
		return this.balance;
	}

	public void setExtraInfo(String value) {
		this.extraInfo = value;
	}

	public String getExtraInfo() {
		return this.extraInfo;
	}

	public void setSettleFlag(String flag) {
		this.settleFlag = flag;
	}

	public String getSettleFlag() {
		return this.settleFlag;
	}

	public void setOperPwd(String operPwd) {
		this.operPwd = operPwd;
	}

	public String getOperPwd() {
		return operPwd;
	}

	public void setDeviceMac(String deviceMac) {
		this.deviceMac = deviceMac;
	}

	public String getDeviceMac() {
		return this.deviceMac;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public String getOrgId() {
		return this.orgId;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public String getOrgName() {
		return this.orgName;
	}

	public void setOrgAcctPan(String orgAcctPan) {
		this.orgAcctPan = orgAcctPan;
	}

	public String getOrgAcctPan() {
		return this.orgAcctPan;
	}

	public void setOrgAcctName(String orgAcctName) {
		this.orgAcctName = orgAcctName;
	}

	public String getOrgAcctName() {
		return this.orgAcctName;
	}

	/**
	 * Joins fields as comma-separated key:value pairs; version, remark, settleType, extraInfo and
	 * operPwd are not included.
	 */
	@Override
	public String toString() {
		return "mchtName:" + mchtName + ",mchtId:" + mchtId + ",termId:"
				+ termId + ",mchtAddr:" + mchtAddr + ",mchtTel:" + mchtTel
				+ ",mchtState:" + mchtState + ",actCode:" + actCode
				+ ",operId:" + operId + ",salt:" + salt + ",hash:" + hash
				+ ",acctPan:" + acctPan + ",acctName:" + acctName
				+ ",bankName:" + bankName + ",balance:" + balance
				+ ",settleFlag:" + settleFlag + ",deviceMac:" + deviceMac
				+ ",deviceId:" + deviceId + ",orgId:" + orgId + ",orgName:"
				+ orgName + ",orgAcctPan:" + orgAcctPan + ",orgAcctName:"
				+ orgAcctName;
	}
}
