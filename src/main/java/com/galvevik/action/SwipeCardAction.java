/*
 * Reads one card swipe on a connected reader and reports through onTradeResult. Success gives
 * state 0 with the card number. State -1 with an error text covers a disconnected reader, a null
 * result, or an exception. Each path calls onTradeResult once.
 */
package com.galvevik.action;

import android.content.Context;

import com.galvevik.base.BaseMPos;
import com.galvevik.model.TradeResult;
import com.galvevik.util.Helpers;
import com.galvevik.wallet.listener.TradeListener;
import com.newland.mtype.module.common.swiper.SwipResult;

/**
 * 读卡操作
 */
public class SwipeCardAction extends BaseMPos implements Runnable {

    private String readMode = null;
    /**
     * Stays 0 unless setTimeout is called before run.
     */
    private int timeout;

    public SwipeCardAction(Context context, String readMode, TradeListener view) {
        super(context, view);
        this.readMode = readMode;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void run() {
        TradeResult tradeResult = new TradeResult();
        if (!localDataDao.isConnected()) {
            tradeResult.setState((short) -1);
            tradeResult.setErrDesc("\u8bfb\u5361\u5668\u672a\u8fde\u63a5\u4e0a!");
            listener.onTradeResult(tradeResult);
        } else {
            try {
                localDataDao.setMainKeyIndex(1);
                listener.onMessage("  \u7b49\u5f85\u5237\u5361,\u8bf7\u7a0d\u540e...");
                // The concatenation turns a null readMode into the text "null".
                SwipResult swipResult = cardDetectDao.swipeCard("" + readMode, timeout);
                // Cancels detection right after the swipe returns, whether or not a result came
                // back; skipped if swipeCard throws.
                cardDetectDao.cancel();
                if (swipResult == null) {
                    tradeResult.setState((short) -1);
                    tradeResult.setErrDesc("\u8bfb\u5361\u5931\u8d25 NULL");
                } else {
                    // A result without account data throws here, and the catch reports it as a
                    // read failure.
                    tradeResult.setPan(swipResult.getAccount().getAcctNo());
                    tradeResult.setState((short) 0);
                    tradeResult.setErrDesc("\u5ba2\u6237\u64cd\u4f5c\u5b8c\u6210");
                    listener.onMessage("      \u8bfb\u5361\u6210\u529f!");
                    localDataDao.showMessage("      \u8bfb\u5361\u6210\u529f!\n\u5361\u53f7:" + Helpers.maskCardId(tradeResult.getPan()), 15);
                }
            } catch (Exception e) {
                tradeResult.setState((short) -1);
                tradeResult.setErrDesc("\u8bfb\u5361\u5931\u8d25! ");
            }
            listener.onTradeResult(tradeResult);
        }
    }
}
