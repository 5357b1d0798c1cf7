/*
 * Reports one outcome as a success flag together with QuickTransInfo and EMV transaction info.
 */
package com.galvevik.wallet.listener;

import com.galvevik.model.QuickTransInfo;
import com.newland.mtype.module.common.emv.EmvTransInfo;

public interface QuickTradeListener {
	
	public void onQuickResult(boolean isSuccess,final QuickTransInfo quickTransInfo, 
			EmvTransInfo emvTransInfo);
}
