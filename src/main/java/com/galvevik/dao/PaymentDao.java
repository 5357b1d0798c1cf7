package com.galvevik.dao;

import com.galvevik.model.QuickTransInfo;
import com.galvevik.model.TradeType;
import com.galvevik.wallet.listener.QuickTradeListener;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.emv.EmvControllerListener;
import com.newland.mtype.module.common.pin.PinInputEvent;
import com.newland.mtype.module.common.swiper.SwipResult;

import java.math.BigDecimal;

/**
 * @描述: 操作工具类接口
 */

public interface PaymentDao {

    /**
     * 探测模块
     *
     * @param moduleType 探测的模块范围
     * @param message    在监测模块的过程中显示的提示信息
     * @param timeout    探测的超时时间
     * @return
     */
    public ModuleType[] detectModules(ModuleType[] moduleType, String message, int timeout);

    /**
     * 读取加密的刷卡结果
     *
     * @param workingKeyIndex 工作密钥索引
     * @param masterIndex     磁条卡:0, IC卡:1
     * @return 读卡的结果
     */
    public SwipResult swipe(int workingKeyIndex, int masterIndex);

    /**
     * 读取卡号
     *
     * @param message 提示消息
     * @param timeout 超时时间
     * @return 读卡的结果
     */
    public SwipResult swipeCard(String message, int timeout);

    /**
     * Runs a quick payment (QPBOC) with the given details. Results come back through the listener.
     */
    public void startQuickPass(QuickTransInfo quickTransInfo, QuickTradeListener quickTradeListener);

    /**
     * Runs an EMV trade for the amount. Progress comes back through controllerListener, so the
     * call may return before the trade ends.
     */
    public void startEmv(TradeType tradeType, String message, BigDecimal amount, int timeout,EmvControllerListener controllerListener);

    /**
     * Cancels the current device operation.
     */
    public void cancel();
    
    /**
     * 读取刷卡结果
     * @return
     */
    public SwipResult readSwipe();

    /**
     * Tells whether the swipe result counts as a success.
     */
    public boolean isSwipeSuccess(SwipResult swipResult);

    /**
     * Asks for a PIN for the card number, showing the message; inputMaxLen caps the digits.
     */
    public PinInputEvent inputPin(String message, String cardNo, int inputMaxLen);

    /**
     * 二磁道数据，withLength时带长度加密
     */
    public String getTrack2(Boolean withLength);

    /**
     * 三磁道数据，withLength时带长度加密
     */
    public String getTrack3(Boolean withLength);

    /**
     * Returns the text encrypted with the track key, as hex.
     */
    public String encryptTrack(String rawScreen);

}
