/*
 * Declares one callback that hands over a quick-transaction result together with a listener for
 * it.
 */
package com.galvevik.payment;

import com.galvevik.model.QuickTransInfo;
import com.galvevik.wallet.listener.QuickTradeListener;

public interface QuickResultCallback  {
	public void notifyQuickResult(QuickTransInfo result,QuickTradeListener listener);
}
