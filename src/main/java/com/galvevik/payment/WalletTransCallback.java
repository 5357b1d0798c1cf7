/*
 * Declares one method that runs a wallet transaction with a CPU trade handler.
 */
package com.galvevik.payment;

import com.galvevik.emv.CpuTradeHandler;
import com.galvevik.model.WalletTransInfo;

/**
 * @CPU消费处理回调
 */
public interface WalletTransCallback {
	public void execute(WalletTransInfo walletTransInfo,CpuTradeHandler handler);
}
