/* Stand-in for the card reader SDK's QPResult (outside code that can't be had): a contactless card's power-on. */
package com.newland.mtype.module.common.quickpass;

public class QPResult {

	private final int qpCardType;
	private final byte[] cardSerialNo;

	public QPResult(int qpCardType, byte[] cardSerialNo) {
		this.qpCardType = qpCardType;
		this.cardSerialNo = cardSerialNo;
	}

	public int getQpCardType() {
		return qpCardType;
	}

	public byte[] getCardSerialNo() {
		return cardSerialNo;
	}
}
