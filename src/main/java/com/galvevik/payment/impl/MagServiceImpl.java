/*
 * Runs magnetic-stripe card transactions (balance inquiry, sale and stripe authentication) and
 * reports each outcome through a QuickTransHandler. executeWithCard builds a fresh QuickTransInfo
 * from the terminal config and copies in the trade fields from the caller's request. It then calls
 * readTrack to capture the swipe and, for balance and sale, inputPin to collect an encrypted PIN.
 * Both helpers write their results and any failure message into the shared transInfo field and
 * return only a flag, so the caller checks the flag and hands transInfo to the handler. The swipe
 * itself is kept in a static field, so a swipe captured by an earlier readTrack call can be reused
 * when preTriggerCard is true.
 */
package com.galvevik.payment.impl;

import android.content.Context;

import com.galvevik.base.BaseMPos;
import com.galvevik.payment.QuickCardCallback;
import com.galvevik.emv.QuickTransHandler;
import com.galvevik.error.CodedRuntimeException;
import com.galvevik.error.PosException;
import com.galvevik.model.QuickTransInfo;
import com.galvevik.model.TradeType;
import com.galvevik.util.Helpers;
import com.galvevik.util.Logger;
import com.galvevik.wallet.listener.TradeListener;
import com.newland.mtype.module.common.pin.PinInputEvent;
import com.newland.mtype.module.common.swiper.SwipResult;
import com.newland.mtype.util.ISOUtils;

import java.math.BigDecimal;

/**
 * 刷卡消费服务类
 *
 */
public class MagServiceImpl extends BaseMPos implements QuickCardCallback {

    /**
     * Static, so it outlives any single instance. readTrack overwrites it only when preTriggerCard
     * is false; otherwise the last value is reused, and if it is still null readTrack fails with
     * the swipe-failed message.
     */
    private static SwipResult lastSwipResult = null;
    /**
     * Working record for the current transaction, replaced on each executeWithCard call when
     * termConfig is present, then filled in by readTrack and inputPin.
     */
    private QuickTransInfo transInfo = null;


    public MagServiceImpl(Context context, TradeListener listener) {
        super(context, listener);
    }

    /**
     * Balance and sale report through onCardTransResult, while MAG_AUTH reports through
     * onTransResult and skips PIN entry. Any exception inside the try block, including one thrown
     * by the handler, is logged and rethrown as CodedRuntimeException.
     */
    @Override
    public void executeWithCard(QuickTransInfo qInfo, boolean preTriggerCard, QuickTransHandler handle) {
        try {
            if (this.termConfig != null) {
                // A new object on every call, so fields from a previous transaction are not
                // carried over.
                this.transInfo = new QuickTransInfo();
                this.transInfo.setMchtId(this.termConfig.getMchtId());
                this.transInfo.setTermId(this.termConfig.getTermId());
                this.transInfo.setTraceId(this.termConfig.getTraceId());
            }
            switch (qInfo.getTradeType()) {
                //2)判断交易类型
                case BALANCE:
                    Logger.debug("MagServiceImpl", "磁卡余额查询...");

                    this.transInfo.setTradeType(TradeType.BALANCE);
                    this.transInfo.setMessage(qInfo.getMessage());
                    // A balance inquiry always carries a zero amount; the caller's amount is not
                    // used.
                    this.transInfo.setTransAmount(new BigDecimal("0.00"));//0元
                    String tmpDate = Helpers.getDateString();
                    String tmpTime = Helpers.getTimeString();
                    this.transInfo.setTransDate(tmpDate);
                    this.transInfo.setTransTime(tmpTime);
                    // Balance always swipes anew here, ignoring preTriggerCard.
                    if (!this.readTrack(this.transInfo, false)) {
                        // On failure readTrack has already put the reason into transInfo's
                        // message, so the handler receives it as is.
                        handle.onCardTransResult(false, this.transInfo);
                        break;
                    }
                    //4)请求密码
                    if (!this.inputPin(this.transInfo)) {
                        handle.onCardTransResult(false, this.transInfo);
                        break;
                    }

                    //到这里验证即成功
                    if (this.transInfo.getCardType().equals("1")) {
                        this.transInfo.setMessage("信联刷卡查余");
                    } else {
                        this.transInfo.setMessage("银联刷卡查余");
                    }
                    handle.onCardTransResult(true, this.transInfo);

                    break;
                case SALE:
                    // Unlike balance and MAG_AUTH, sale passes the caller's preTriggerCard on to
                    // readTrack, so a swipe that was already captured is reused.
                    this.transInfo.setTradeType(TradeType.SALE);
                    this.transInfo.setMessage(qInfo.getMessage());
                    this.transInfo.setTransAmount(qInfo.getTransAmount());
                    tmpDate = Helpers.getDateString();
                    tmpTime = Helpers.getTimeString();
                    this.transInfo.setTransDate(tmpDate);
                    this.transInfo.setTransTime(tmpTime);
                    //3)刷卡
                    if (!this.readTrack(this.transInfo, preTriggerCard)) {
                        handle.onCardTransResult(false, this.transInfo);
                        break;
                    }
                    //4)请求密码
                    if (!this.inputPin(this.transInfo)) {
                        handle.onCardTransResult(false, this.transInfo);
                        break;
                    }

                    //到这里验证即成功
                    if (this.transInfo.getCardType().equals("1")) {
                        this.transInfo.setMessage("信联刷卡消费");
                    } else {
                        this.transInfo.setMessage("银联刷卡消费");
                    }
                    handle.onCardTransResult(true, this.transInfo);

                    break;
                case MAG_AUTH: //磁条卡认证
                    // Authentication only reads and validates the card; no PIN is requested.
                    this.transInfo.setTradeType(TradeType.MAG_AUTH);
                    this.transInfo.setMessage(qInfo.getMessage());
                    this.transInfo.setTransAmount(qInfo.getTransAmount());
                    tmpDate = Helpers.getDateString();
                    tmpTime = Helpers.getTimeString();
                    this.transInfo.setTransDate(tmpDate);
                    this.transInfo.setTransTime(tmpTime);
                    //3)刷卡
                    if (!this.readTrack(this.transInfo, false)) {
                        handle.onTransResult(false, this.transInfo);
                        break;
                    }

                    //到这里验证即成功
                    handle.onTransResult(true, this.transInfo);

                    break;

                default:
                    // The message is set on the caller's qInfo, and that object, not transInfo,
                    // goes to the handler.
                    qInfo.setMessage(PosException.UNKNOWN_TRADE_TYPE);
                    handle.onCardTransResult(false, qInfo);

                    break;

            }
        } catch (Exception e) {
            Logger.verbose("MagServiceImpl", "startSwiperException:" + e.getMessage());
            // The wrapped exception keeps the original message after the prefix.
            throw new CodedRuntimeException("刷卡失败" + e.getMessage());
        }
    }

    /**
     * 读取并返回校验磁卡是否正确
     */
    private boolean readTrack(QuickTransInfo trxInfo, boolean preTriggerCard) {

        // Starts true and is cleared on each failure path. Results go into the transInfo field;
        // trxInfo is consulted only for whether the tracks are encrypted.
        boolean retCard = true;
        try {
            Logger.warning("MagServiceImpl", "读取磁卡信息:" + preTriggerCard);
            // With preTriggerCard true the reader is not polled, and the swipe held in
            // lastSwipResult is used instead.
            if (!preTriggerCard) {
                lastSwipResult = this.cardDetectDao.readSwipe();
            }
            if (lastSwipResult != null) {//刷卡
                if (this.cardDetectDao.isSwipeSuccess(lastSwipResult)) {
                    this.transInfo.setPan(lastSwipResult.getAccount().getAcctNo());
                    // Track 2 and track 3 come from cardDetectDao, in encrypted form when
                    // isEncryptTrack is true.
                    this.transInfo.setTrack2(this.cardDetectDao.getTrack2(trxInfo.isEncryptTrack()));
                    this.transInfo.setTrack3(this.cardDetectDao.getTrack3(trxInfo.isEncryptTrack()));
                    this.transInfo.setInputMode("021");
                    // A PAN of "7716170123456789" starts with one of the listed prefixes, so the
                    // card type becomes "1"; a non-matching PAN gives "0".
                    if (isSpecialBin(lastSwipResult.getAccount().getAcctNo())) {//信联
                        this.transInfo.setCardType("1");
                    } else {  //银联 其他的暂时也当银联处理
                        this.transInfo.setCardType("0");
                    }

                } else {//是否校验卡出错
                    retCard = false;
                    this.transInfo.setMessage("刷卡错误,请重新交易!");
                    Logger.verbose("MagServiceImpl", "validTrack:" + lastSwipResult);
                }
            } else {
                retCard = false;
                this.transInfo.setMessage("刷卡失败,请重新交易!");
                Logger.verbose("MagServiceImpl", "swipCardError:" + lastSwipResult);
            }
        } catch (Exception e) {
            // Any exception becomes a false return with the exception's message. This includes the
            // StringIndexOutOfBoundsException that isSpecialBin throws for a PAN shorter than
            // seven characters.
            retCard = false;
            this.transInfo.setMessage(e.getMessage());
            Logger.verbose("MagServiceImpl", "swipCardException:" + e.getMessage());
        }
        return retCard;
    }


    /**
     * 请求密码
     */
    private boolean inputPin(QuickTransInfo trxInfo) {
        // Returns true only when the reader hands back a PIN event. The PAN read by readTrack is
        // passed to the reader, so readTrack must succeed first.
        boolean retVal = true;
        PinInputEvent inputEvent = null;
        try {
            // Key index 1 is selected before the PIN prompt is started.
            this.localDataDao.setMainKeyIndex(1);
            listener.onMessage("等待客户输入密码...");
            inputEvent = this.cardDetectDao.inputPin(trxInfo.getMessage(), trxInfo.getPan(), 6);
            if (inputEvent != null) {
                // The encrypted PIN bytes are stored as hex text; for example, bytes 0x12 and 0xAB
                // become "12AB".
                this.transInfo.setPin(ISOUtils.hexString(inputEvent.getEncrypPin()));
            } else {
                // A null event is treated as the customer cancelling PIN entry.
                retVal = false;
                this.transInfo.setMessage("密码输入撤销!");
                Logger.verbose("MagServiceImpl", "inputPinError" + inputEvent);
            }
        } catch (Exception e) {
            retVal = false;
            // A timeout is recognised only by the substring "timeout" in the exception message.
            // The null check keeps a message-less exception from throwing here, and such an
            // exception gets the generic PIN-error message.
            if (e.getMessage() != null && e.getMessage().contains("timeout")) {
                this.transInfo.setMessage("密码输入超时了!");
            } else {
                this.transInfo.setMessage("密码输入错误,请重新交易!");
            }
            Logger.verbose("MagServiceImpl", "inputPinException" + e.getMessage());
        }

        return retVal;
    }

    /**
     * Compares the first seven characters of the PAN with six fixed prefixes and returns true on
     * any match. A null PAN, or one shorter than seven characters, throws, and readTrack catches
     * it.
     */
    private boolean isSpecialBin(String pan) {

        return pan.substring(0, 7).equals("7716170") || pan.substring(0, 7).equals("7716180") || pan.substring(0, 7).equals("7716190") || pan.substring(0, 7).equals("7716200") ||
                pan.substring(0, 7).equals("1016170") || pan.substring(0, 7).equals("7014161");


    }


}
