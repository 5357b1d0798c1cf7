/*
 * Turns wallet transaction outcomes into the shared tradeResult and pushes them to the
 * TradeListener. onWalletResult handles finished balance, purchase, record-query and reversal
 * steps: it sets fields for each type and then calls onTradeResult, and purchase and reversal also
 * post a waiting message to both the listener and localDataDao. onRequestOnline handles the
 * earlier purchase-initialisation step and hands the filled result to onTradeComplete. Both
 * methods write to the inherited tradeResult, listener and localDataDao, and a purchase also
 * writes cardBalance. A failed step in either path ends with state -1 and the passed message as
 * error description.
 */
package com.galvevik.emv;

import android.content.Context;

import com.galvevik.base.BaseMPos;
import com.galvevik.model.Amount;
import com.galvevik.model.TradeType;
import com.galvevik.model.WalletTransInfo;
import com.galvevik.util.Logger;
import com.galvevik.wallet.listener.TradeListener;
import com.galvevik.wallet.listener.WalletResultListener;

public class CpuTradeHandler extends BaseMPos implements
        WalletResultListener {

    /**
     * Passes the context and listener straight to BaseMPos; that listener receives both the
     * results and the progress messages this class reports.
     */
    public CpuTradeHandler(Context context, TradeListener listener) {
        super(context, listener);
    }

    @Override
    public void onWalletResult(boolean result, String msg, WalletTransInfo transInfo) {
        // Cleared on success and on failure, so no field of an earlier trade is reported.
        tradeResult.clear();
        // On success the common header fields are filled before the switch, so each case only adds
        // the fields specific to its transaction type.
        if (result) {
            tradeResult.setState((short) 0);
            tradeResult.setMchtId(transInfo.getMchtId());
            tradeResult.setTermId(transInfo.getTermId());
            tradeResult.setTraceId(transInfo.getTraceNo());
            tradeResult.setTransDate(transInfo.getTransDate());
            tradeResult.setTransTime(transInfo.getTransTime());
            tradeResult.setInputMode("052");
            tradeResult.setCardType("2");
            tradeResult.setPan(transInfo.getCardId());
            // The case labels are enum constants, so a null transaction type would throw a
            // NullPointerException here instead of reaching the default branch.
            switch (transInfo.getTransType()) {
                case CPU_BALANCE:
                    tradeResult.setTransType(TradeType.CPU_BALANCE);
                    tradeResult.setTradeDesc("电子钱包余额查询");
                    tradeResult.setErrDesc("查询成功!");
                    tradeResult.setBalance(transInfo.formatBalance());
                    listener.onTradeResult(tradeResult);
                    break;
                case CPU_PURCHASE:
                    tradeResult.setTransType(TradeType.CPU_PURCHASE);
                    tradeResult.setTradeDesc("电子钱包消费");
                    tradeResult.setErrDesc("交易成功!");
                    tradeResult.setTransAmt(transInfo.formatTransAmt());
                    tradeResult.setPan(transInfo.getCardId());
                    tradeResult.setIccardData(transInfo.packIccardData(1));
                    // Takes the characters at indices 7 to 9 of the card id, so the id must be at
                    // least 10 characters long or substring throws; for a 16-character id this
                    // yields its 8th, 9th and 10th characters.
                    tradeResult.setCardSN(transInfo.getCardId().substring(7, 10));
                    // The balance after the purchase is kept in cardBalance, not in tradeResult.
                    cardBalance = Amount.calcBalance(transInfo.formatBalance(), transInfo.formatTransAmt());
                    listener.onTradeResult(tradeResult);
                    listener.onMessage(" 城联处理中,请稍后...");
                    localDataDao.showMessage("\n 城联处理中,请稍后...", 180);
                    break;
                case CPU_QUERY:
                    tradeResult.setTransType(TradeType.CPU_QUERY);
                    tradeResult.setTradeDesc("交易记录查询");
                    tradeResult.setErrDesc("查询成功!");
                    tradeResult.setTransRecords(transInfo.getTransRecords());
                    listener.onTradeResult(tradeResult);
                    break;
                case CPU_REVERSAL:
                    tradeResult.setTransType(TradeType.CPU_REVERSAL);
                    tradeResult.setTradeDesc("灰记录上送");
                    tradeResult.setErrDesc("交易成功!");
                    tradeResult.setTransAmt(transInfo.formatTransAmt());
                    tradeResult.setTransDate(transInfo.getTransDate());
                    tradeResult.setTransTime(transInfo.getTransTime());
                    tradeResult.setIccardData(transInfo.packIccardData(1));
                    tradeResult.setCardSN(transInfo.getCardId().substring(7, 10));
                    listener.onTradeResult(tradeResult);
                    listener.onMessage(" 灰交易上送中,请稍后...");
                    localDataDao.showMessage("\n 灰交易上送中,请稍后...", 180);
                    break;
                // An unmatched type still reports state 0, because state was set before the
                // switch; only the error description signals the problem.
                default:
                    tradeResult.setErrDesc("未知交易类型!");
                    listener.onTradeResult(tradeResult);
                    break;
            }
        } else {
            // Because clear() ran above, the failure result carries only state -1 and the caller's
            // message.
            tradeResult.setState((short) -1);
            tradeResult.setErrDesc(msg);
            listener.onTradeResult(tradeResult);
        }
    }

    /**
     * Fills tradeResult for the purchase-initialisation step and ends with onTradeComplete, not
     * onTradeResult. A failed step is reported as onWalletResult reports it.
     */
    public void onRequestOnline(boolean result, String msg, WalletTransInfo transInfo) {
        if (!result) {
            onWalletResult(false, msg, transInfo);
            return;
        }
        Logger.warning("CpuTradeHandle", "onRequestOnline:" + transInfo.toString());
        // No clear() runs on this path, so any field not set below, such as a balance or
        // transaction records from an earlier trade, stays in tradeResult.
        tradeResult.setMchtId(transInfo.getMchtId());
        tradeResult.setTermId(transInfo.getTermId());
        tradeResult.setTraceId(transInfo.getTraceNo());
        tradeResult.setTransDate(transInfo.getTransDate());
        tradeResult.setTransTime(transInfo.getTransTime());
        tradeResult.setState((short) 0);
        tradeResult.setTradeDesc("消费初始化");
        tradeResult.setErrDesc("初始化成功!");
        tradeResult.setTransType(TradeType.CPU_INIT_PURCHASE);
        tradeResult.setTransAmt(transInfo.formatTransAmt());
        tradeResult.setPan(transInfo.getCardId());
        // Passes 0 to packIccardData, whereas the completed purchase and reversal branches in
        // onWalletResult pass 1.
        tradeResult.setIccardData(transInfo.packIccardData(0));
        tradeResult.setCardSN(transInfo.getCardId().substring(7, 10));
        tradeResult.setCardType("2");
        tradeResult.setInputMode("052");
        listener.onMessage("     城联授权中...\n    请勿将卡移开!");
        localDataDao.showMessage("\n     城联授权中...\n    请勿将卡移开!", 180);
        listener.onTradeComplete(tradeResult);
    }
}
