package com.ralvaro.taxi.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.galvevik.model.TradeType;

/**
 * 本地收款记录(t_taxipay表的一行)
 */
public class RecordEntry implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Every field starts as an empty string, so a getter returns null only if a setter stored
	 * null.
	 */
	private String id = "";
	private String orderId = "";
	private String orderTime = "";
	private String channelId = "";
	private String userName = "";
	private String acctPan = "";
	private String acctBank = "";
	private String acctName = "";
	private String acctInAmt = "";
	private String acctRemark = "";
	private String transType = "";
	private String transFee = "";
	private String transAmt = "";
	private String transState = "";
	private String transNo = "";
	private String transMode = "";
	private String transTime = "";
	private String mchtId = "";
	private String mchtName = "";
	private String mchtIcon = "";
	private String termId = "";
	private String operId = "";
	private String pan = "";
	private String issBank = "";
	private String refNum = "";
	private String settleDate = "";
	private String acctBal = "";
	private String inputMode = "";
	private String cardType = "";
	private String iccardData = "";
	private String settleType = "";
	private String track2 = "";
	private String cardSerialNo = "";

	/**
	 * id appears only in toString; fill and toTransaction ignore it.
	 */
	public void setId(String id) {
		this.id = id;
	}

	/** 订单号前缀：交易时间 */
	public String getPrefix() {
		return transTime;
	}

	/** 流水号 */
	public String getSerial() {
		return transNo;
	}

	/** 订单号 */
	public void setKey(String key) {
		this.orderId = key;
	}

	/**
	 * 由交易填充
	 */
	public void fill(Transaction t) {
		// Some fields are stored under other names: remark goes to transFee, acctNo to mchtId,
		// pinKey to termId and batchNo to track2. toTransaction reverses these mappings.
		orderTime = t.getTransTime();
		channelId = t.getDeviceId();
		// userName and operId both take the operator id.
		userName = t.getOperId();
		acctPan = t.getAcctPan();
		acctName = t.getAcctName();
		transType = t.getTransType();
		transFee = t.getRemark();
		transAmt = t.getAmount();
		transState = t.getState();
		transNo = t.getTraceNo();
		// A null trade type is stored as "", which toTransaction reads back as no trade type.
		transMode = t.getTradeType() == null ? "" : t.getTradeType().name();
		// orderTime and transTime both take the transaction time.
		transTime = t.getTransTime();
		mchtId = t.getAcctNo();
		mchtName = t.getMchtName();
		termId = t.getPinKey();
		operId = t.getOperId();
		pan = t.getPan();
		issBank = t.getIssBank();
		refNum = t.getRefNum();
		settleDate = t.getSettleDate();
		acctBal = t.getAcctBal();
		inputMode = t.getInputMode();
		cardType = t.getCardType();
		iccardData = t.getIccardData();
		settleType = t.getSettleType();
		track2 = t.getBatchNo();
		cardSerialNo = t.getCardSerialNo();
	}

	/**
	 * 转换为交易
	 */
	public Transaction toTransaction() {
		// id, orderId, orderTime, userName, acctBank, acctInAmt, acctRemark and mchtIcon are not
		// carried into the Transaction.
		Transaction t = new Transaction();
		t.setDeviceId(channelId);
		t.setOperId(operId);
		t.setAcctPan(acctPan);
		t.setAcctName(acctName);
		t.setTransType(transType);
		t.setRemark(transFee);
		t.setAmount(transAmt);
		t.setState(transState);
		t.setTraceNo(transNo);
		// An empty or null mode leaves the Transaction's trade type unset.
		if (transMode != null && transMode.length() > 0) {
			// valueOf throws IllegalArgumentException if the stored name is not a TradeType
			// constant.
			t.setTradeType(TradeType.valueOf(transMode));
		}
		t.setTransTime(transTime);
		t.setAcctNo(mchtId);
		t.setMchtName(mchtName);
		t.setPinKey(termId);
		t.setPan(pan);
		t.setIssBank(issBank);
		t.setRefNum(refNum);
		t.setSettleDate(settleDate);
		t.setAcctBal(acctBal);
		t.setInputMode(inputMode);
		t.setCardType(cardType);
		t.setIccardData(iccardData);
		t.setSettleType(settleType);
		t.setBatchNo(track2);
		t.setCardSerialNo(cardSerialNo);
		return t;
	}

	/**
	 * 记录列表转换为交易列表
	 */
	public static List fromList(ArrayList entries) {
		// Every element must be a RecordEntry or the cast throws. An empty input gives an empty
		// list, and a null input throws NullPointerException.
		ArrayList list = new ArrayList();
		for (Object e : entries) {
			list.add(((RecordEntry) e).toTransaction());
		}
		return list;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getOrderTime() {
		return orderTime;
	}

	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getAcctPan() {
		return acctPan;
	}

	public void setAcctPan(String acctPan) {
		this.acctPan = acctPan;
	}

	public String getAcctBank() {
		return acctBank;
	}

	public void setAcctBank(String acctBank) {
		this.acctBank = acctBank;
	}

	public String getAcctName() {
		return acctName;
	}

	public void setAcctName(String acctName) {
		this.acctName = acctName;
	}

	public String getAcctInAmt() {
		return acctInAmt;
	}

	public void setAcctInAmt(String acctInAmt) {
		this.acctInAmt = acctInAmt;
	}

	public String getAcctRemark() {
		return acctRemark;
	}

	public void setAcctRemark(String acctRemark) {
		this.acctRemark = acctRemark;
	}

	public String getTransType() {
		return transType;
	}

	public void setTransType(String transType) {
		this.transType = transType;
	}

	public String getTransFee() {
		return transFee;
	}

	public void setTransFee(String transFee) {
		this.transFee = transFee;
	}

	public String getTransAmt() {
		return transAmt;
	}

	public void setTransAmt(String transAmt) {
		this.transAmt = transAmt;
	}

	public String getTransState() {
		return transState;
	}

	public void setTransState(String transState) {
		this.transState = transState;
	}

	public String getTransNo() {
		return transNo;
	}

	public void setTransNo(String transNo) {
		this.transNo = transNo;
	}

	public String getTransMode() {
		return transMode;
	}

	public void setTransMode(String transMode) {
		this.transMode = transMode;
	}

	public String getTransTime() {
		return transTime;
	}

	public void setTransTime(String transTime) {
		this.transTime = transTime;
	}

	public String getMchtId() {
		return mchtId;
	}

	public void setMchtId(String mchtId) {
		this.mchtId = mchtId;
	}

	public String getMchtName() {
		return mchtName;
	}

	public void setMchtName(String mchtName) {
		this.mchtName = mchtName;
	}

	public String getMchtIcon() {
		return mchtIcon;
	}

	public void setMchtIcon(String mchtIcon) {
		this.mchtIcon = mchtIcon;
	}

	public String getTermId() {
		return termId;
	}

	public void setTermId(String termId) {
		this.termId = termId;
	}

	public String getOperId() {
		return operId;
	}

	public void setOperId(String operId) {
		this.operId = operId;
	}

	public String getPan() {
		return pan;
	}

	public void setPan(String pan) {
		this.pan = pan;
	}

	public String getIssBank() {
		return issBank;
	}

	public void setIssBank(String issBank) {
		this.issBank = issBank;
	}

	public String getRefNum() {
		return refNum;
	}

	public void setRefNum(String refNum) {
		this.refNum = refNum;
	}

	public String getSettleDate() {
		return settleDate;
	}

	public void setSettleDate(String settleDate) {
		this.settleDate = settleDate;
	}

	public String getAcctBal() {
		return acctBal;
	}

	public void setAcctBal(String acctBal) {
		this.acctBal = acctBal;
	}

	public String getInputMode() {
		return inputMode;
	}

	public void setInputMode(String inputMode) {
		this.inputMode = inputMode;
	}

	public String getCardType() {
		return cardType;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public String getIccardData() {
		return iccardData;
	}

	public void setIccardData(String iccardData) {
		this.iccardData = iccardData;
	}

	public String getSettleType() {
		return settleType;
	}

	public void setSettleType(String settleType) {
		this.settleType = settleType;
	}

	public String getTrack2() {
		return track2;
	}

	public void setTrack2(String track2) {
		this.track2 = track2;
	}

	public String getCardSerialNo() {
		return cardSerialNo;
	}

	public void setCardSerialNo(String cardSerialNo) {
		this.cardSerialNo = cardSerialNo;
	}

	@Override
	public String toString() {
		// Prints only a few identifying fields, not the full record.
		return "id=" + id + ",orderId=" + orderId + ",transType=" + transType + ",transAmt=" + transAmt
				+ ",transState=" + transState + ",transNo=" + transNo + ",transTime=" + transTime + ",pan=" + pan;
	}
}
