/* Stand-in for the card reader SDK's CardReaderResult (outside code that can't be had). */
package com.newland.mtype.module.common.cardreader;

public class CardReaderResult {

	private final OpenCardType[] cardTypes;
	private final int resultType;
	private final byte[] cardData;

	public CardReaderResult(OpenCardType[] cardTypes, int resultType, byte[] cardData) {
		this.cardTypes = cardTypes;
		this.resultType = resultType;
		this.cardData = cardData;
	}
}
