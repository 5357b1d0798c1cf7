/*
 * Delivers a wallet transaction outcome: success flag, message and transaction info.
 */
package com.galvevik.wallet.listener;

import com.galvevik.model.WalletTransInfo;

public interface WalletResultListener {

	public void onWalletResult(boolean isSuccess, String msg,
			WalletTransInfo info);
}
