/* Stand-in for the card reader SDK's PbocContext (outside code that can't be had): what one kernel step is asked. */
package com.newland.me.emv;

public class PbocContext {

	private int cardType;
	private int transType;
	private int processCode;
	private String amount;
	private String otherAmount;
	private int forceOnline;
	private byte[] pinConfig;
	private byte[] transContext;
	private int pbocStep;

	public int getCardType() {
		return cardType;
	}

	public void setCardType(int cardType) {
		this.cardType = cardType;
	}

	public void setTransType(int transType) {
		this.transType = transType;
	}

	public int getProcessCode() {
		return processCode;
	}

	public void setProcessCode(int processCode) {
		this.processCode = processCode;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public void setOtherAmount(String otherAmount) {
		this.otherAmount = otherAmount;
	}

	public int getForceOnline() {
		return forceOnline;
	}

	public void setForceOnline(int forceOnline) {
		this.forceOnline = forceOnline;
	}

	public byte[] getPinConfig() {
		return pinConfig;
	}

	public void setPinConfig(byte[] pinConfig) {
		this.pinConfig = pinConfig;
	}

	public void setTransContext(byte[] transContext) {
		this.transContext = transContext;
	}

	public int getPbocStep() {
		return pbocStep;
	}

	public void setPbocStep(int pbocStep) {
		this.pbocStep = pbocStep;
	}
}
