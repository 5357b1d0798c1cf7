/*
 * Carries one card transaction's details: card data, amount, account, state and an additional
 * field, all as strings that start empty except flag, which starts as "0". Helper methods turn the
 * transType and state codes into display labels, map a label back to a code, and read addField as
 * two 12-character halves. clear() resets the string fields so one instance can be reused for the
 * next transaction.
 */
package com.ralvaro.taxi.data;

import com.galvevik.model.TradeType;
import com.galvevik.util.ByteUtil;

import java.io.Serializable;

public class Transaction implements Serializable {
	static final String TAG = Transaction.class.getSimpleName();

	/**
	 * Starts null and is not touched by clear().
	 */
	private TradeType tradeType;

	/**
	 * Nothing in this class increments it, and clear() leaves it as it is.
	 */
	private int retryCount = 0;

	private String transType = "";
	private String deviceId = "";
	private String pan = "";
	/**
	 * The amount is stored as text; this class never parses it.
	 */
	private String amount = "";
	private String transTime = "";

	private String remark = "";
	private String settleType = "";
	private String settleDate = "";
	private String traceNo = "";
	private String refNum = "";
	private String batchNo = "";
	private String track3 = "";
	private String cardSerialNo = "";

	private String mchtName = "";

	private String acctNo = "";
	private String pinKey = "";
	private String pin = "";
	
	private String srcInfo = "";	
	private String iccardData = "";
	private String cardType = "";
	private String inputMode = "";
	private String issCode = "";
	private String issBank = "";
	private String acqCode = "";
	private String acctType = "";
	private String acctPan = "";
	private String acctName = "";
	private String acctBal = "";
	private String state = "";
	private String operId = "";
	private String amountSign = "";
	/**
	 * Starts as "0" and clear() puts it back to "0", not to empty.
	 */
	private String flag = "0";
	/**
	 * Read as two 12-character halves; an empty value gives twelve zeros for the head, null for
	 * the tail and false from isAddFieldNonZero.
	 */
	private String addField = "";
	private String orgId = "";
	private String settleRef = "";
	private String actName = "";
	private String reserved = "";
	

	public int getRetryCount() {
		return retryCount;
	}

	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

	public String getTransType() {
		return transType;
	}

	public void setTransType(String value) {
		this.transType = value;
	}

	public TradeType getTradeType() {
		return tradeType;
	}

	public void setTradeType(TradeType type) {
		this.tradeType = type;
	}


	/**
	 * Starts from 未知 and, when ByteUtil.isNumeric accepts transType, strips its spaces, writes the
	 * stripped code back to transType and maps 01, 02, 03 and 51 to their labels; any other
	 * numeric code stays 未知. Text that is not numeric is returned as the label itself, so a
	 * transType that already holds a label passes through.
	 */
	public String getTransTypeName() {
		String name = "未知";
		if (ByteUtil.isNumeric(transType)) {
			transType = transType.replace(" ", "");
			if (transType.equals("01")) {
				name = "收款";
			} else if (transType.equals("02")) {
				name = "转帐";
			} else if (transType.equals("03")) {
				name = "圈存";
			} else if (transType.equals("51")) {
				name = "提现";
			}
		} else {
			name = transType;
		}
		return name;
	}

	/**
	 * Maps labels back to codes: 转帐 and 缴费 both give 02, so 缴费 comes back from a later
	 * getTransTypeName as 转帐. Any other text, including a numeric code such as 51, falls to the
	 * default 01.
	 */
	public String getTransTypeCode() {
		String code = "01";
		if (transType.equals("收款")) {
			code = "01";
		} else if (transType.equals("转帐")) {
			code = "02";
		} else if (transType.equals("缴费")) {
			code = "02";
		} else if (transType.equals("圈存")) {
			code = "03";
		} else if (transType.equals("提现")) {
			code = "51";
		}
		return code;
	}


	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String value) {
		this.deviceId = value;
	}

	public void setAmount(String value) {
		this.amount = value;
	}

	public String getPan() {
		return pan;
	}

	public void setPan(String value) {
		this.pan = value;
	}

	public String getAmount() {
		return amount;
	}

	public void setTransTime(String value) {
		this.transTime = value;
	}

	public String getSettleType() {
		return settleType;
	}

	public void setSettleType(String value) {
		this.settleType = value;
	}

	public String getSettleDate() {
		return settleDate;
	}

	public void setSettleDate(String value) {
		this.settleDate = value;
	}

	public String getTransTime() {
		return this.transTime;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getRemark() {
		return this.remark;
	}

	public void setTraceNo(String traceNo) {
		this.traceNo = traceNo;
	}

	public String getRefNum() {
		return this.refNum;
	}

	public void setRefNum(String refNum) {
		this.refNum = refNum;
	}

	public String getInputMode() {
		return this.inputMode;
	}

	public void setInputMode(String mode) {
		inputMode = mode;
	}

	public String getIssBank() {
		return this.issBank;
	}

	public void setIssBank(String bank) {
		issBank = bank;
	}
	public String getTraceNo() {
		return this.traceNo;
	}

	public void setBatchNo(String batchNo) {
		this.batchNo = batchNo;
	}

	public String getTrack3() {
		return this.track3;
	}

	public void setTrack3(String track3) {
		this.track3 = track3;
	}

	public String getBatchNo() {
		return this.batchNo;
	}

	public void setMchtName(String mchtName) {
		this.mchtName = mchtName;
	}

	public void setAcctNo(String acctNo) {
		this.acctNo = acctNo;
	}

	public String getCardSerialNo() {
		return cardSerialNo;
	}

	public void setCardSerialNo(String cardSerialNo) {
		this.cardSerialNo = cardSerialNo;
	}

	public String getPinKey() {
		return pinKey;
	}

	public void setPinKey(String key) {
		this.pinKey = key;
	}

	public String getMchtName() {
		return mchtName;
	}

	public String getAcctNo() {
		return acctNo;
	}

	public void setIccardData(String iccardData) {
		this.iccardData = iccardData;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public String getPin() {
		return this.pin;
	}

	public void setPin(String pin) {
		this.pin = pin;
	}

	public void setSrcInfo(String srcInfo) {
		this.srcInfo = srcInfo;
	}

	public String getIccardData() {
		return iccardData;
	}

	public void setAcctType(String acctType) {
		this.acctType = acctType;
	}

	public String getCardType() {
		return cardType;
	}

	public void setAcctPan(String acctPan) {
		this.acctPan = acctPan;
	}

	public void setAcctName(String acctName) {
		this.acctName = acctName;
	}

	public void setAcctBal(String acctBal) {
		this.acctBal = acctBal;
	}

	public String getSrcInfo() {
		return this.srcInfo;
	}

	public String getAcctType() {
		return this.acctType;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getAcctPan() {
		return this.acctPan;
	}

	public String getAcctName() {
		return this.acctName;
	}

	public String getAcctBal() {
		return this.acctBal;
	}

	public String getState() {
		return this.state;
	}

	/**
	 * An empty state counts as success just like 00, so a fresh or cleared transaction reads as
	 * 交易成功; codes 01 to 06 have their own labels and anything else gives 未知状态. A null state throws
	 * from equals.
	 */
	public String getStateDescription() {
		String stateDesc = "";
		if (state.equals("00") || state.equals("")) {
			stateDesc = "交易成功";
		} else if (state.equals("01")) {
			stateDesc = "交易未上送";
		} else if (state.equals("02")) {
			stateDesc = "交易已上送";
		} else if (state.equals("03")) {
			stateDesc = "交易已关闭";
		} else if (state.equals("04")) {
			stateDesc = "交易已支付";
		} else if (state.equals("05")) {
			stateDesc = "交易已冲正";
		} else if (state.equals("06")) {
			stateDesc = "待人工处理";
		} else {
			stateDesc = "未知状态";
		}
		return stateDesc;
	}

	public String getOperId() {
		return this.operId;
	}

	public void setOperId(String operId) {
		this.operId = operId;
	}

	public void setAmountSign(String sign) {
		this.amountSign = sign;
	}

	public String getAmountSign() {
		return this.amountSign;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getFlag() {
		return this.flag;
	}

	public void setAddField(String value) {
		this.addField = value;
	}

	public String getAddField() {
		return this.addField;
	}

	public void setOrgId(String value) {
		this.orgId = value;
	}

	public String getOrgId() {
		return this.orgId;
	}

	public void setSettleRef(String value) {
		this.settleRef = value;
	}

	public String getSettleRef() {
		return this.settleRef;
	}

	public void setActName(String value) {
		this.actName = value;
	}

	public String getActName() {
		return this.actName;
	}

	/**
	 * Returns the first 12 characters; an addField shorter than 12 makes substring throw, the
	 * empty catch swallows it and the default twelve zeros are returned.
	 * "000000001500000000000000" gives "000000001500".
	 */
	public String getAddFieldHead() {
		String addValue = "000000000000";
		try {
			addValue = addField.substring(0, 12);
		} catch (Exception e) {

		}
		return addValue;
	}

	/**
	 * Returns characters 12 to 23; unlike the head, an addField shorter than 24 yields null rather
	 * than zeros.
	 */
	public String getAddFieldTail() {
		String addValue = null;
		try {
			addValue = addField.substring(12, 24);
		} catch (Exception e) {

		}
		return addValue;
	}

	/**
	 * Parses one 12-digit half as a long; non-numeric text throws, is swallowed, and gives false.
	 */
	public boolean isAddFieldNonZero(boolean tail) {
		boolean nonZero = false;
		long result = 0;
		// An addField shorter than the requested half also gives false. With
		// "000000001500000000000000" the head parses to 1500 and gives true, while the tail parses
		// to 0 and gives false.
		try {
			if (tail) {
				String aTailF = addField.substring(12, 24);
				result = Long.valueOf(aTailF);
			} else {
				String aHeadF = addField.substring(0, 12);
				result = Long.valueOf(aHeadF);
			}
			if (result != 0) {
				nonZero = true;
			}
		} catch (Exception e) {

		}
		return nonZero;
	}

	/**
	 * Leaves tradeType, retryCount, settleRef and reserved as they were, so those carry over into
	 * the next use of the same instance.
	 */
	public void clear() {
		transType = "";
		deviceId = "";
		pan = "";
		amount = "";
		transTime = "";

		remark = "";
		settleType = "";
		settleDate = "";
		traceNo = "";
		refNum = "";
		batchNo = "";
		track3 = "";
		cardSerialNo = "";

		mchtName = "";

		acctNo = "";
		pinKey = "";
		pin = "";
		srcInfo = "";
		iccardData = "";
		cardType = "";
		inputMode = "";
		issCode = "";
		issBank = "";
		acqCode = "";
		acctType = "";
		acctPan = "";
		acctName = "";
		acctBal = "";
		state = "";
		operId = "";
		amountSign = "";
		flag = "0";
		addField = "";
		orgId = "";
		actName = "";
	}

	/**
	 * Joins the fields as comma-separated key=value pairs; retryCount, remark, batchNo, acctNo,
	 * pinKey and settleRef are not included.
	 */
	@Override
	public String toString() {
		return "transType=" + transType + ",tradeType=" + tradeType
				+ ",deviceId=" + deviceId + ",pan=" + pan + ",amount=" + amount
				+ ",transTime=" + transTime + ",settleType=" + settleType
				+ ",settleDate=" + settleDate + ",traceNo=" + traceNo + ",refNum="
				+ refNum + ",track3=" + track3 + ",cardSerialNo=" + cardSerialNo
				+ ",mchtName=" + mchtName + ",pin="
				+ pin + ",SRCInfo=" + srcInfo + ",cardType=" + cardType
				+ ",iccardData=" + iccardData + ",inputMode=" + inputMode
				+ ",issCode=" + issCode + ",issBank=" + issBank + ",acqCode=" + acqCode
				+ ",acctType=" + acctType + ",acctPan=" + acctPan
				+ ",acctName=" + acctName + ",acctBal=" + acctBal + ",state=" + state
				+ ",operId=" + operId + ",amountSign=" + amountSign + ",flag="
				+ flag + ",orgId=" + orgId + ",actName=" + actName
				+ ",addField=" + addField;
	}
}
