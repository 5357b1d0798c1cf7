/* Stand-in for the card reader SDK's SecondIssuanceRequest (outside code that can't be had): the issuer's answer for the card. */
package com.newland.mtype.module.common.emv;

public class SecondIssuanceRequest extends AbstractEmvPackage {

	private String authorisationResponseCode;
	private String authorisationCode;
	private byte[] issuerAuthenticationData;
	private byte[] issuerScriptTemplate1;
	private byte[] issuerScriptTemplate2;

	public String getAuthorisationResponseCode() {
		return authorisationResponseCode;
	}

	public void setAuthorisationResponseCode(String code) {
		this.authorisationResponseCode = code;
	}

	public String getAuthorisationCode() {
		return authorisationCode;
	}

	public void setAuthorisationCode(String authorisationCode) {
		this.authorisationCode = authorisationCode;
	}

	public byte[] getIssuerAuthenticationData() {
		return issuerAuthenticationData;
	}

	public void setIssuerAuthenticationData(byte[] data) {
		this.issuerAuthenticationData = data;
	}

	public byte[] getIssuerScriptTemplate1() {
		return issuerScriptTemplate1;
	}

	public void setIssuerScriptTemplate1(byte[] script) {
		this.issuerScriptTemplate1 = script;
	}

	public byte[] getIssuerScriptTemplate2() {
		return issuerScriptTemplate2;
	}

	public void setIssuerScriptTemplate2(byte[] script) {
		this.issuerScriptTemplate2 = script;
	}
}
