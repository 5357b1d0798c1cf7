/*
 * Serializable description of the trade about to start: its type, module bits, amount text,
 * timeout and whether track data is encrypted. toString is the only method with logic.
 */
package com.galvevik.model;

import java.io.Serializable;

public class CurrentTrade implements Serializable{
	private static final long serialVersionUID = -6174095938169568480L;
	private TradeType tradeType = null;
	private short moduleTypes = 0;
	private String transAmount = "";
	/**
	 * Timeout starts at 30 and track encryption at true until a setter changes them.
	 */
	private int timeout = 30;
	private boolean isEncryptTrack = true;
	
	public CurrentTrade(){
		
	}
	
	public void setTradeType(TradeType tradeType){
		this.tradeType = tradeType;
	}
	
	public TradeType getTradeType(){
		return this.tradeType;
	}
	
	public void setModuleTypes(short moduleTypes){
		this.moduleTypes = moduleTypes;
	}

	public short getModuleTypes(){
		return this.moduleTypes;
	}
	
	public void setTransAmount(String transAmount){
		this.transAmount = transAmount;
	}
	
	public String getTransAmount(){
		return this.transAmount;
	}
	
	public void setTimeout(int timeout){
		this.timeout = timeout;
	}
	
	public int getTimeout(){
		return this.timeout;
	}
	
	public void setEncryptFlag(boolean isEncryptTrack){
		this.isEncryptTrack = isEncryptTrack;
	}
	
	public boolean getEncryptFlag(){
		return this.isEncryptTrack;
	}
	
	public String toString(){
		String result = "";
		try{
			// With no trade type set, getName throws on null and the catch swallows it. The method
			// then returns the empty string instead of the other fields.
			result = "transType=" + tradeType.getName() +
				",moduleTypes=" + moduleTypes +
				",transAmount=" + transAmount +
				",timeout=" + timeout +
				",isEncryptTrack="+ isEncryptTrack;	
		}catch(Exception ex){
			
		}
		return result;
	}

}
