/*
 * Searches for card readers whose name matches a filter for a set time, reporting through a
 * TradeListener that is set beforehand.
 */
package com.galvevik.dao;

import com.galvevik.wallet.listener.TradeListener;

public interface ReaderSearcher {

	void stopSearch();
	void setListener(TradeListener tradeListener);
	void startSearch(String nameFilter, int timeoutMillis);
	boolean isEnabled();
	
}
