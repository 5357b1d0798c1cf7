/*
 * Receives trade progress and results; WalletTradeHandle sends prompts through onMessage, init
 * requests through onTradeComplete, and finished trades through onTradeResult.
 */
package com.galvevik.wallet.listener;

import com.galvevik.model.TradeResult;

public interface TradeListener {
	
	public void onData(Object data);
	public void onMessage(String msg);
	public void onStatus(boolean state, String msg);
	public void onFinished(boolean state, String msg);
	
	public void onTradeResult(TradeResult tradeResult);
	public void onTradeComplete(TradeResult tradeResult);
}
