/*
 * Callbacks for wallet transactions: onWalletInit at start, onWalletFinished with its outcome and
 * field63 text, onException for errors.
 */
package com.galvevik.wallet.listener;

import com.galvevik.model.WalletTransInfo;

public interface WalletListener {

	public void onWalletInit(WalletTransInfo info);

	public void onWalletFinished(boolean isSuccess, String msg,
			String field63, WalletTransInfo info);

	public void onException(Exception e);
}
