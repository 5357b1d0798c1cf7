/*
 * Declares starting a quick transaction with an EMV trade handle and later submitting issuer
 * response data.
 */
package com.galvevik.payment;

import com.galvevik.emv.EmvTradeHandle;
import com.galvevik.model.QuickTransInfo;

public interface QuickTransCallback {
	public void execute(QuickTransInfo quickTransInfo, EmvTradeHandle handler);
	public void submitIssuerResponse(String prompt, String issuerData);
}
