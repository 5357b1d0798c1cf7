/*
 * Declares one callback that delivers a wallet transaction result together with its listener.
 */
package com.galvevik.payment;

import com.galvevik.model.WalletTransInfo;
import com.galvevik.wallet.listener.WalletListener;

/**
 * @CPU交易返回
 */
public interface WalletResultCallback {
	public void notifyWalletResult(WalletTransInfo result, WalletListener listener);
}
