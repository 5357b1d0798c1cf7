/*
 * Turns the outcome of a quick card transaction into the inherited shared tradeResult and reports
 * it to the trade listener. onCardTransResult handles the card-read stage and reports through
 * onTradeResult, while onTransResult handles the final stage and reports through onTradeComplete.
 * Both write into the same tradeResult object, so fields set by one call can still be present
 * after the next.
 */
package com.galvevik.emv;

import android.content.Context;

import com.galvevik.base.BaseMPos;
import com.galvevik.model.QuickTransInfo;
import com.galvevik.util.Helpers;
import com.galvevik.wallet.listener.TradeListener;

public class QuickTransHandler extends BaseMPos {

	public QuickTransHandler(Context context, TradeListener listener) {
		super(context, listener);
	}

	/**
	 * On success the result is cleared before it is refilled. On failure it is not cleared, so
	 * fields from an earlier call stay and only the state and error text change. The failure path
	 * never reads quickTransInfo.
	 */
	public void onCardTransResult(boolean IsOk,QuickTransInfo quickTransInfo) {
		if(IsOk){
			tradeResult.clear();
			tradeResult.setState((short) 0);
			tradeResult.setTradeDesc(quickTransInfo.getMessage());
			tradeResult.setErrDesc("交易成功!");
			tradeResult.setTransType(quickTransInfo.getTradeType());
			tradeResult.setInputMode(quickTransInfo.getInputMode());
			tradeResult.setCardType(quickTransInfo.getCardType());
			tradeResult.setPan(quickTransInfo.getPan());
			tradeResult.setTrack2(quickTransInfo.getTrack2());
			tradeResult.setTrack3(quickTransInfo.getTrack3());
			tradeResult.setEncrypPin(quickTransInfo.getPin());
			tradeResult.setTransAmt(Helpers.zeroPad12Decimal(quickTransInfo.getTransAmount()));
			tradeResult.setTransDate(quickTransInfo.getTransDate());
			tradeResult.setTransTime(quickTransInfo.getTransTime());
			tradeResult.setMchtId(quickTransInfo.getMchtId());
			tradeResult.setTermId(quickTransInfo.getTermId());
			tradeResult.setTraceId(quickTransInfo.getTraceId());
			// Card type "0" selects one processing message and any other value selects the other.
			// Both branches report the result before showing the message.
			if(tradeResult.getCardType().equals("0")){
				listener.onTradeResult(tradeResult);
				listener.onMessage(" 银联处理中,请稍后...");
				localDataDao.showMessage("\n 银联处理中,请稍后...",180);
			}else{
				listener.onTradeResult(tradeResult);
				listener.onMessage(" 信联处理中,请稍后...\n");
				localDataDao.showMessage("\n 信联处理中,请稍后...\n",180);
			}
		}else{
			tradeResult.setState((short) -1);
			tradeResult.setErrDesc("交易失败,请重试!");
			listener.onTradeResult(tradeResult);
		}
	}
	/**
	 * Merchant, terminal, trace, date and time are copied before the success check, so they are
	 * set on both outcomes, and quickTransInfo must be non-null even on failure. With no clear()
	 * here, earlier fields such as track data persist.
	 */
	public void onTransResult(boolean IsOk,QuickTransInfo quickTransInfo) {
		tradeResult.setMchtId(quickTransInfo.getMchtId());
		tradeResult.setTermId(quickTransInfo.getTermId());
		tradeResult.setTraceId(quickTransInfo.getTraceId());
		tradeResult.setTransDate(quickTransInfo.getTransDate());
		tradeResult.setTransTime(quickTransInfo.getTransTime());
		if(IsOk){
			tradeResult.setState((short) 0);
			tradeResult.setTradeDesc(quickTransInfo.getMessage());
			tradeResult.setErrDesc("交易成功!");
			tradeResult.setTransType(quickTransInfo.getTradeType());
			//获取输入方式，暂选择 021
			tradeResult.setInputMode("021");
			tradeResult.setCardType(quickTransInfo.getCardType());
			tradeResult.setPan(quickTransInfo.getPan());
			tradeResult.setTransAmt(Helpers.zeroPad12Decimal(quickTransInfo.getTransAmount()));
			listener.onMessage(" 交易处理中,请稍后...");
			localDataDao.showMessage("\n 交易处理中,请稍后...",180);
			listener.onTradeComplete(tradeResult);
		}else{
			tradeResult.setState((short) -1);
			// Unlike the failure path of onCardTransResult, this keeps the message from
			// quickTransInfo as the trade description.
			tradeResult.setTradeDesc(quickTransInfo.getMessage());
			tradeResult.setErrDesc("交易失败,请重试!");
			listener.onTradeComplete(tradeResult);
		}
	}
	
	
}
