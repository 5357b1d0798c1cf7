/*
 * Holds one card transaction's details as strings, such as amounts, date and time, currency and
 * country codes, the terminal number and the card's transaction counter. Most accessors just store
 * or return a field; a few also write a debug log line. Two formatting helpers derive display
 * values. formatAmt depends on cardType being set before it is called, and formatTransCount parses
 * the counter from its hex text.
 */
package com.galvevik.model;

import android.util.Log;

import com.newland.mtype.util.ISOUtils;

import java.io.Serializable;

/**
 * Serializable, so the fields listed here make up the stored form; serialVersionUID must stay
 * fixed for records saved earlier to load again.
 */
public class TransRecord implements Serializable{
	private static final long serialVersionUID = 7396777157813367307L;
	public final String LOG_TAG = TransRecord.class.getSimpleName();
	
	private String mchtName;
	
	private String transATC;
	private String transCount;//IC卡计数器 9F36
	private String terminalNo;//9F1E,终端标识号
	private String authAmt;//9F02,交易金额,N12
	private String otherAmt;
	private String transCurrencyCode;//交易货币代码
	private String termCountryCode;//终端国家代码
	private String transDate;
	private String transTime;
	/**
	 * Defaults to "0", so an unset record shows the raw amount in formatAmt.
	 */
	private String cardType = "0";//"1"、"2"时金额需格式化
	private String transType;
	private String overdraftLimit;
	
	public void setCardType(String cardType){
		this.cardType = cardType;
	}
	
	public String getCardType(){
		return cardType;
	}
	
	public void setTransDate(String transDate){
		Log.d(LOG_TAG, "setTransData:" + transDate);
		this.transDate = transDate;
	}
	
	public String getTransDate(){
		Log.d(LOG_TAG, "getTransData:" + transDate);
		return transDate;
	}
	
	public void setTransTime(String transTime){
		Log.d(LOG_TAG, "setTransTime:" + transTime);
		this.transTime = transTime;
	}
	
	public String getTransTime(){
		return transTime;
	}
	
	public void setAuthAmt(String authAmt){
		Log.d(LOG_TAG, "setAuthAmt:" + authAmt);
		this.authAmt = authAmt;
	}
	
	public String getAuthAmt(){
		return authAmt;
	}
	
	/**
	 * Only cardType "1" or "2" sends authAmt through Amount.toTransString; any other value returns
	 * authAmt unchanged. cardType must not be null here, because equals is called on it directly.
	 */
	public String formatAmt(){
		String amt;
		if(cardType.equals("1") || cardType.equals("2")){
			amt = new Amount(authAmt).toTransString();
		}else{
			amt = authAmt;
		}
		Log.d(LOG_TAG, "formatAmt:" + amt);
		return amt;
	}
	
	public void setOtherAmt(String otherAmt){
		this.otherAmt = otherAmt;
	}
	
	public String getOtherAmt(){
		return otherAmt;
	}
	
	
	public void setTermCountryCode(String termCountryCode){
		this.termCountryCode = termCountryCode;
	}
	
	public String getTermCountryCode(){
		return termCountryCode;
	}
	
	public void setTransCurrencyCode(String transCurrencyCode){
		this.transCurrencyCode = transCurrencyCode;
	}
	
	public String getTransCurrencyCode(){
		return transCurrencyCode;
	}
	
	public void setMchtName(String mchtName){
		this.mchtName = mchtName;
	}
	
	public String getMchtName(){
		return mchtName;
	}
	
	public void setTransType(String transType){
		this.transType = transType;
	}
	
	public String getTransType(){
		return transType;
	}
	
	public void setTransATC(String transATC){
		this.transATC = transATC;
	}
	
	public String getTransATC(){
		return transATC;
	}
	
	public void setTransCount(String transCount){
		this.transCount = transCount;
	}
	
	public String getTransCount(){
		return transCount;
	}
	
	/**
	 * Decodes the hex counter string to bytes, reads two bytes from offset 0 as an integer and
	 * prints it in decimal. There is no try block, so a parse failure propagates to the caller.
	 */
	public String formatTransCount(){
		String value = String.format("%d", 
				Long.valueOf(ISOUtils.bytesToInt(ISOUtils.hex2byte(transCount), 0, 2, true)));
		return value;
	}
	
	/**
	 * Does the same conversion on the given string, but any exception is swallowed and the result
	 * is "0". A bad count therefore cannot be told apart from a real zero.
	 */
	public String formatTransCount(String count){
		long value = 0;
		try{
			value = ISOUtils.bytesToInt(ISOUtils.hex2byte(count), 0, 2, true);
		}catch(Exception e){
			// 解析失败时返回0
		}
		
		return String.format("%d", value);
	}
	
	public void setOverdraftLimit(String overdraftLimit){
		this.overdraftLimit = overdraftLimit;
	}
	
	public String getOverdraftLimit(){
		return overdraftLimit;
	}
	
	public void setTerminalNo(String terminalNo){
		this.terminalNo = terminalNo;
	}
	
	public String getTerminalNo(){
		return terminalNo;
	}
}
