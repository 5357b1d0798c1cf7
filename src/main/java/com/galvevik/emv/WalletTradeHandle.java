/*
 * Turns wallet callbacks into TradeResult records and passes them to the TradeListener from
 * BaseMPos. onWalletInit fills an init-purchase authorization request and hands it to
 * onTradeComplete. onWalletFinished fills the result according to the finished transaction type,
 * or with the failure message, and hands it to onTradeResult. Both callbacks write into the same
 * inherited tradeResult object, so any field a path does not set keeps whatever value it held
 * before.
 */
package com.galvevik.emv;

import android.content.Context;

import com.galvevik.base.BaseMPos;
import com.galvevik.model.Amount;
import com.galvevik.model.TradeType;
import com.galvevik.model.WalletTransInfo;
import com.galvevik.util.Logger;
import com.galvevik.wallet.listener.TradeListener;
import com.galvevik.wallet.listener.WalletListener;

public class WalletTradeHandle extends BaseMPos implements WalletListener {

	public WalletTradeHandle(Context context, TradeListener listener) {
		super(context, listener);
	}

	
	@Override
	public void onWalletInit(WalletTransInfo info) {
		// State 0 is the value used on success; the failure path in onWalletFinished uses -1.
		tradeResult.setState((short) 0);
		tradeResult.setTradeDesc("请求联机授权");
		tradeResult.setErrDesc("初始化成功!");

		tradeResult.setTransType(TradeType.EP_INIT_PURCHASE);
		tradeResult.setMchtId(info.getMchtId());
		tradeResult.setTermId(info.getTermId());
		tradeResult.setTraceId(info.getTraceNo());

		tradeResult.setInputMode("052");
		tradeResult.setPan(info.getCardId());
		tradeResult.setTransAmt(info.formatTransAmt());
		tradeResult.setTransDate(info.getTransDate());
		tradeResult.setTransTime(info.getTransTime());
		tradeResult.setIccardData(info.packField58());
		// Takes the three characters at indexes 13 to 15, so a card id shorter than 16 characters
		// throws StringIndexOutOfBoundsException here.
		tradeResult.setCardSN(info.getCardId().substring(13, 16));
		tradeResult.setCardType("1");	
		
		// The same prompt goes to the listener and to the local display; the display text starts
		// with an extra newline.
		listener.onMessage("     信联授权中...\n    请勿将卡移开!");
		localDataDao.showMessage("\n     信联授权中...\n    请勿将卡移开!", 180);
		// The init request goes out through onTradeComplete, while every result from
		// onWalletFinished uses onTradeResult.
		listener.onTradeComplete(tradeResult);
		
	}

	@Override
	public void onException(Exception e) {
		// Exceptions are ignored.
	}

	@Override
	public void onWalletFinished(boolean success, String msg, String field63,
			WalletTransInfo info) {
		// Logger methods have empty bodies, so this call produces no output.
		Logger.debug("WalletTradeHandle", "onWalletFinished["+success+"]:"+msg);
		if(success){	
			tradeResult.setState((short) 0);
			tradeResult.setPan(info.getCardId());
			tradeResult.setInputMode("052");
			tradeResult.setCardType("1");
			tradeResult.setMchtId(info.getMchtId());
			tradeResult.setTermId(info.getTermId());
			tradeResult.setTraceId(info.getTraceNo());
			
			// Every case keeps state 0 from above, including the default case, which only replaces
			// the error text.
			switch(info.getTransType()){
			case EP_PURCHASE:
				tradeResult.setTransType(TradeType.EP_PURCHASE);
				tradeResult.setTradeDesc("电子钱包消费");		
				tradeResult.setErrDesc("交易成功!");
				tradeResult.setTransAmt(info.formatTransAmt());
				tradeResult.setTransDate(info.getTransDate());
				tradeResult.setTransTime(info.getTransTime());
				tradeResult.setIccardData(info.packField63(field63));
				tradeResult.setCardSN(info.getCardId().substring(13, 16));
				// The balance after the purchase is kept in cardBalance, not in tradeResult.
				cardBalance = Amount.calcBalance(info.formatBalance(), info.formatTransAmt());
				
				// Here the result is delivered before the processing prompt is shown; the reversal
				// case does it the other way round.
				listener.onTradeResult(tradeResult);
				listener.onMessage(" 信联处理中,请稍后...");
				localDataDao.showMessage("\n 信联处理中,请稍后...", 180);
				break;
			case EP_QUERY:
				tradeResult.setTransType(TradeType.EP_QUERY);
				tradeResult.setTradeDesc("交易记录查询");	
				tradeResult.setErrDesc("查询成功!");
				tradeResult.setTransRecords(info.getTransRecords());
				listener.onTradeResult(tradeResult);				
				break;
			case EP_BALANCE:
				tradeResult.setTransType(TradeType.EP_BALANCE);
				tradeResult.setTradeDesc("电子钱包余额查询");	
				tradeResult.setErrDesc("查询成功!");
				tradeResult.setBalance(info.formatBalance());
				listener.onTradeResult(tradeResult);				
				break;	
			case EP_REVERSAL:
				tradeResult.setTransType(TradeType.EP_REVERSAL);
				tradeResult.setTradeDesc("灰记录上送");	
				tradeResult.setErrDesc("交易成功!");
				tradeResult.setTransAmt(info.formatTransAmt());
				tradeResult.setTransDate(info.getTransDate());
				tradeResult.setTransTime(info.getTransTime());
				tradeResult.setIccardData(info.packField63(field63));
				tradeResult.setCardSN(info.getCardId().substring(13, 16));
				listener.onMessage(" 灰交易上送中,请稍后...");
				localDataDao.showMessage("\n 灰交易上送中,请稍后...", 180);
				listener.onTradeResult(tradeResult);
				break;		
			default:
				tradeResult.setErrDesc("未知交易类型!");
				listener.onTradeResult(tradeResult);
				break;
			}
		}else{	
			// Only state, error text and card type are set, so card, amount and other fields
			// remain from earlier calls.
			tradeResult.setState((short) -1);
			tradeResult.setErrDesc(msg);
			tradeResult.setCardType("1");
			listener.onTradeResult(tradeResult);
		}
	}
}
