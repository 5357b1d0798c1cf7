/*
 * Serializable record of whether a reversal is pending and for which trade type and card type.
 * toString prints null for either type when it is unset.
 */
package com.galvevik.model;

import java.io.Serializable;

public class ReversalInfo implements Serializable {
	private static final long serialVersionUID = -1108720151198410837L;

	private boolean reversalFlag = false;

	/**
	 * The trade type and card type start as null, so callers must handle null until both setters
	 * have run.
	 */
	private TradeType tradeType = null;

	private CardType cardType = null;

	public ReversalInfo() {

	}

	public void setReversalFlag(boolean flag) {
		this.reversalFlag = flag;
	}

	public boolean isReversal() {
		return this.reversalFlag;
	}

	public void setTradeType(TradeType tradeType) {
		this.tradeType = tradeType;
	}

	public TradeType getTradeType() {
		return this.tradeType;
	}

	public void setCardType(CardType cardType) {
		this.cardType = cardType;
	}

	public CardType getCardType() {
		return this.cardType;
	}

	public String toString() {
		String result = "";
		try {
			result = "reversalFlag=" + reversalFlag +
					",transType=" + (tradeType == null ? null : tradeType.getName()) +
					",cardType=" + (cardType == null ? null : cardType.getName());
		} catch (Exception ex) {

		}

		return result;
	}
}
