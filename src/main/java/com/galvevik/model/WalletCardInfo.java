/*
 * Plain holder for wallet card data, including the serial number, issuer, area and industry codes,
 * application identifiers and version, enable and expiry times, card type codes and the purse
 * limit. Every field is a String that stays null until its setter is called, and no setter checks
 * or converts its input. toString joins the fields into one comma-separated line, and unset fields
 * print as "null".
 */
package com.galvevik.model;

public class WalletCardInfo {
	private String cardSerialNo;//卡片序列号
	
	private String issCode;//发卡方代码
	private String areaCode;//地区代码
	private String industryCode;//行业代码
	private String rfu;//备用
	private String appTypeId;
	private String appVersion;
	/**
	 * Begins with a capital letter unlike the other fields, and setExchangeId writes it through
	 * this.ExchangeId.
	 */
	private String ExchangeId;
	private String appSN;
	/**
	 * The enable and expiry times are kept as the strings passed in and are never parsed or
	 * compared.
	 */
	private String enableTime;
	private String expirationTime;
	
	private String mainCardType;
	private String subCardType;
	private String varietyId;
	private String scopeCode;
	
	/**
	 * Held as a string, so any arithmetic on the limit has to parse it first.
	 */
	private String purseLimit;
	
	public void setCardSerialNo(String cardSerialNo){
		this.cardSerialNo = cardSerialNo;
	}
	
	public String getCardSerialNo(){
		return cardSerialNo;
	}
	
	public void setIssCode(String issCode){
		this.issCode = issCode;
	}
	
	public String getIssCode(){
		return issCode;
	}
	
	public void setAreaCode(String areaCode){
		this.areaCode = areaCode;
	}
	
	public String getAreaCode(){
		return areaCode;
	}
	
	public void setIndustryCode(String industryCode){
		this.industryCode = industryCode;
	}
	
	public String getIndustryCode(){
		return industryCode;
	}
	
	public void setRfu(String rfu){
		this.rfu = rfu;
	}
	
	public String getRfu(){
		return rfu;
	}
	
	public void setAppTypeId(String appTypeId){
		this.appTypeId = appTypeId;
	}
	
	public String getAppTypeId(){
		return appTypeId;
	}
	
	public void setAppVersion(String appVersion){
		this.appVersion = appVersion;
	}
	
	public String getAppVersion(){
		return appVersion;
	}
	
	public void setExchangeId(String exchangeId){
		this.ExchangeId = exchangeId;
	}
	
	public String getExchangeId(){
		return ExchangeId;
	}
	
	public void setAppSN(String appSN){
		this.appSN = appSN;
	}
	
	public String getAppSN(){
		return appSN;
	}
	
	public void setEnableTime(String enableTime){
		this.enableTime = enableTime;
	}
	
	public String getEnableTime(){
		return enableTime;
	}
	
	public void setExpirationTime(String expirationTime){
		this.expirationTime = expirationTime;
	}
	
	public String getExpirationTime(){
		return expirationTime;
	}
	
	public void setMainCardType(String mainCardType){
		this.mainCardType = mainCardType;
	}
	
	public String getMainCardType(){
		return mainCardType;
	}
	
	public void setSubCardType(String subCardType){
		this.subCardType = subCardType;
	}
	
	public String getSubCardType(){
		return subCardType;
	}
	
	public void setScopeCode(String scopeCode){
		this.scopeCode = scopeCode;
	}
	
	public String getScopeCode(){
		return scopeCode;
	}
	
	public void setVarietyId(String varietyId){
		this.varietyId = varietyId;
	}
	
	public String getVarietyId(){
		return varietyId;
	}
	
	public void setPurseLimit(String purseLimit){
		this.purseLimit = purseLimit;
	}
	
	public String getPurseLimit(){
		return purseLimit;
	}

	/**
	 * Lists every field except cardSerialNo, in declaration order apart from scopeCode appearing
	 * before varietyId.
	 */
	@Override
	public String toString() {
		return "issCode=" + issCode
				+ ",areaCode=" + areaCode
				+ ",industryCode=" + industryCode 
				+ ",rfu=" + rfu
				+ ",appTypeId=" + appTypeId
				+ ",appVersion=" + appVersion
				+ ",ExchangeId=" + ExchangeId 
				+ ",appSN=" + appSN
				+ ",enableTime=" + enableTime
				+ ",expirationTime=" + expirationTime
				+ ",mainCardType=" + mainCardType
				+ ",subCardType=" + subCardType 
				+ ",scopeCode=" + scopeCode
				+ ",varietyId=" + varietyId
				+ ",purseLimit=" + purseLimit;
	}
	
	
}
