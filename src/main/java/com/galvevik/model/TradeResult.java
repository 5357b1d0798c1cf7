/*
 * Outcome of one transaction returned to callers: a state code, descriptions, card and track data,
 * PIN block, field 55, IC card data, balance, merchant and terminal ids, trade type and an
 * optional record list. A new result starts in state TRANS_FAILE and counts as failed until
 * setState(TRANS_SUCCESS) is called. clear returns most fields to their starting values so the
 * object can be reused.
 */
package com.galvevik.model;

import java.util.List;

public class TradeResult{
	
	
	/**
	 * The only state treated as success. Any other short, not just TRANS_FAILE, makes isSuccess
	 * return false.
	 */
	public static final short TRANS_SUCCESS = 0;
	public static final short TRANS_FAILE = -1;

	//交易状态，0-交易成功，-1-交易失败
	private short state = TRANS_FAILE;
	//交易描述
	private String tradeDesc = "";
	//卡号
	private String pan;
	//卡类型
	private String cardType = "0";
	//交易日期
	private String transDate = "";
	//交易时间
	private String transTime = "";
	//交易金额
	private String transAmt = "";
	//主机流水
	private String traceId = "";
	//磁道二信息
	private String track2 = null;
	//磁道三信息
	private String track3 = null;
	//卡序列号
	private String cardSN;
	//刷卡方式
	private String inputMode;
	//加密过的密码
	private String encrypPin;
	//55域
	private String field55;
	//IC卡数据
	private String iccardData;
	//卡内余额
	private String balance = "";
	// 新增返回域
	private String addField = "";
	//错误描述
	private String errDesc = "";
	//商户号
	private String mchtId = "";
	//终端号
	private String termId = "";
	//交易类型
	private TradeType transType;
	
	/**
	 * Stays null unless setTransRecords runs. The list is stored by reference, not copied.
	 */
	private List records = null;
	
	/**
	 * Checks only the state field. Error and description texts play no part.
	 */
	public boolean isSuccess(){
		return (this.state==TRANS_SUCCESS);
	}

	public short getState() {
		return state;
	}

	public void setState(short state) {
		this.state = state;
	}
	
	public void setErrDesc(String errDesc){
		this.errDesc = errDesc;
	}
	
	public String getErrDesc(){
		return this.errDesc;
	}
	
	public void setTradeDesc(String tradeDesc){
		this.tradeDesc = tradeDesc;
	}
	
	public String getTradeDesc(){
		return this.tradeDesc;
	}
	
	public void setPan(String pan){
		this.pan = pan;
	}
	
	public String getPan(){
		return this.pan;
	}
	
	/**
	 * The card type starts as "0" rather than empty, and clear restores that value.
	 */
	public void setCardType(String cardType){
		this.cardType = cardType;
	}
	
	public String getCardType(){
		return this.cardType;
	}
	
	public void setCardSN(String cardSN){
		this.cardSN = cardSN;
	}
	
	public String getCardSN(){
		return this.cardSN;
	}
	
	public void setTransDate(String transDate){
		this.transDate = transDate;
	}
	
	public String getTransDate(){
		return this.transDate;
	}
	
	public void setTransTime(String transTime){
		this.transTime = transTime;
	}
	
	public String getTransTime(){
		return this.transTime;
	}
	
	public void setTransAmt(String transAmt){
		this.transAmt = transAmt;
	}
	
	public String getTransAmt(){
		return this.transAmt;
	}
	
	public void setTraceId(String traceId){
		this.traceId = traceId;
	}
	
	public String getTraceId(){
		return this.traceId;
	}
	
	public void setTrack2(String track2){
		this.track2 = track2;
	}
	
	public String getTrack2(){
		return this.track2;
	}
	
	public void setTrack3(String track3){
		this.track3 = track3;
	}
	
	public String getTrack3(){
		return this.track3;
	}
	
	public String getInputMode(){
		return inputMode;
	}
	
	public void setInputMode(String inputMode){
		this.inputMode = inputMode;
	}
	
	public void setEncrypPin(String encrypPin){
		this.encrypPin = encrypPin;
	}
	
	public String getEncrypPin(){
		return this.encrypPin;
	}
	
	public void setField55(String field55){
		this.field55 = field55;
	}
	
	public String getField55(){
		return this.field55;
	}
	
	public void setIccardData(String iccardData){
		this.iccardData = iccardData;
	}
	
	public String getIccardData(){
		return this.iccardData;
	}
	
	public void setMchtId(String mchtId){
		this.mchtId = mchtId;
	}
	
	public String getMchtId(){
		return this.mchtId;
	}
	
	public void setTermId(String termId){
		this.termId = termId;
	}
	
	public String getTermId(){
		return this.termId;
	}
	
	public void setTransType(TradeType transType){
		this.transType = transType;
	}
	
	public TradeType getTransType(){
		return this.transType;
	}
	
	public void setBalance(String balance) {
		this.balance = balance;
	}

	public String getBalance() {
		return this.balance;

	}
	
	public void setAddField(String addField){
		this.addField = addField;
	}
	
	public String getAddField(){
		return this.addField;
	}
	
	public void setTransRecords(List records){
		this.records = records;
	}
	
	public List getTransRecords(){
		return this.records;
	}
	
	/**
	 * Sets pan, cardSN, inputMode, encrypPin, field55 and iccardData to "", although a new object
	 * holds null there. A null check on these fields therefore behaves differently before and
	 * after clear. transType and the record list are not touched and keep the previous trade's
	 * values.
	 */
	public void clear(){
		this.pan = "";
		this.cardSN = "";
		this.cardType = "0";
		this.transDate = "";
		this.transTime = "";
		this.transAmt = "";
		this.traceId = "";
		this.track2 = null;
		this.track3 = null;
		this.inputMode = "";
		this.encrypPin = "";
		this.field55 = "";
		this.iccardData = "";
		this.errDesc = "";
		this.tradeDesc = "";
		this.mchtId = "";
		this.termId = "";
		this.state = TRANS_FAILE;
		this.balance = "";
		this.addField = "";
	}
}
