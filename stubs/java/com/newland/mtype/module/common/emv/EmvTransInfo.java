/* Stand-in for the card reader SDK's EmvTransInfo (outside code that can't be had): an EMV kernel's result, by tag. */
package com.newland.mtype.module.common.emv;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.Set;

public class EmvTransInfo extends AbstractEmvPackage {

	private Integer executeRslt;
	private byte[] onLinePin;

	/** the tags that the kernel reports for a transaction */
	public static Set<Integer> getRelativeTags(Class<?> type) {
		Set<Integer> set = new HashSet<Integer>();
		int[] t = { 0x5A, 0x57, 0x5F34, 0x9F02, 0x9F03, 0x9F26, 0x9F27, 0x9F10, 0x9F37, 0x9F36, 0x95, 0x9A, 0x9C,
				0x5F2A, 0x9F1A, 0x82, 0x9F33, 0x9F34, 0x9F35, 0x9F1E, 0x9F41, 0x9F09, 0x9F79 };
		for (int x : t) {
			set.add(x);
		}
		return set;
	}

	public Integer getExecuteRslt() {
		return executeRslt;
	}

	public void setExecuteRslt(Integer executeRslt) {
		this.executeRslt = executeRslt;
	}

	public byte[] getOnLinePin() {
		return onLinePin;
	}

	public void setOnLinePin(byte[] onLinePin) {
		this.onLinePin = onLinePin;
	}

	public String getCardNo() {
		String pan = getHex(0x5A);
		return pan == null ? null : pan.replace("F", "");
	}

	public String getCardSequenceNumber() {
		return getHex(0x5F34);
	}

	public String getPbocCardFunds() {
		return getHex(0x9F79);
	}

	public byte[] getTrack_2_eqv_data() {
		return getValue(0x57);
	}

	public BigDecimal getAmountAuthorisedNumeric() {
		String fen = getHex(0x9F02);
		return fen == null ? null : new BigDecimal(fen).movePointLeft(2);
	}

	public String getAmountOtherNumeric() {
		return getHex(0x9F03);
	}

	public byte getCryptogramInformationData() {
		return getValue(0x9F27)[0];
	}

	public byte[] getAppCryptogram() {
		return getValue(0x9F26);
	}

	public byte[] getIssuerApplicationData() {
		return getValue(0x9F10);
	}

	public byte[] getUnpredictableNumber() {
		return getValue(0x9F37);
	}

	public byte[] getAppTransactionCounter() {
		return getValue(0x9F36);
	}

	public byte[] getTerminalVerificationResults() {
		return getValue(0x95);
	}

	public byte[] getApplicationInterchangeProfile() {
		return getValue(0x82);
	}

	public byte[] getTransactionDate() {
		return getValue(0x9A);
	}

	public Integer getTransactionType() {
		byte[] v = getValue(0x9C);
		return v == null ? null : Integer.valueOf(getHex(0x9C));
	}

	public byte[] getTransactionCurrencyCode() {
		return getValue(0x5F2A);
	}

	public byte[] getTerminalCountryCode() {
		return getValue(0x9F1A);
	}

	public byte[] getTerminal_capabilities() {
		return getValue(0x9F33);
	}

	public byte[] getCvmRslt() {
		return getValue(0x9F34);
	}

	public byte[] getTerminalType() {
		return getValue(0x9F35);
	}

	public String getInterface_device_serial_number() {
		byte[] v = getValue(0x9F1E);
		return v == null ? "" : new String(v);
	}

	public byte[] getTransactionSequenceCounter() {
		return getValue(0x9F41);
	}

	public byte[] getAppVersionNumberTerminal() {
		return getValue(0x9F09);
	}
}
