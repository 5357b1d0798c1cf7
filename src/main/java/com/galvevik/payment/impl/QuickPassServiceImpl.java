/*
 * Starts EMV chip transactions (sale, load sale, balance, pure-IC balance, authentication),
 * handles reversal of a load, and relays the issuer's response back into the running EMV flow.
 * execute resets the shared quickTransInfo from the terminal config and stores the handler in
 * eventHandler. It then either starts the EMV process on cardDetectDao or, for a reversal, looks
 * up stored reversal data. submitIssuerResponse relies on execute having set eventHandler: it
 * unpacks the issuer TLV data and forwards selected tags to that handler, or reports failure to
 * the trade listener.
 */
package com.galvevik.payment.impl;

import android.content.Context;

import com.galvevik.base.BaseMPos;
import com.galvevik.payment.QuickTransCallback;
import com.galvevik.emv.EmvTradeHandle;
import com.galvevik.error.CodedRuntimeException;
import com.galvevik.error.PosException;
import com.galvevik.model.QuickTransInfo;
import com.galvevik.model.TradeType;
import com.galvevik.util.Logger;
import com.galvevik.wallet.listener.TradeListener;
import com.newland.mtype.tlv.TLVPackage;
import com.newland.mtype.util.ISOUtils;

/**
 * EMV 交易（消费、圈存、查余、认证）及圈存冲正处理
 */
public class QuickPassServiceImpl extends BaseMPos implements QuickTransCallback {

    public QuickPassServiceImpl(Context context, TradeListener listener) {
        super(context, listener);
    }

    @Override
    public void execute(QuickTransInfo Qinfo, EmvTradeHandle handle) {

        // Stored first so that a later submitIssuerResponse call reaches the same handler.
        eventHandler = handle;
        try {
            if (this.termConfig != null) {
                // The object is reused across calls and cleared, so no fields from a prior
                // transaction remain; the card type is always "0" here.
                if (this.quickTransInfo == null) {
                    this.quickTransInfo = new QuickTransInfo();
                }
                this.quickTransInfo.clear();
                this.quickTransInfo.setMchtId(this.termConfig.getMchtId());
                this.quickTransInfo.setTermId(this.termConfig.getTermId());
                this.quickTransInfo.setTraceId(this.termConfig.getTraceId());
                this.quickTransInfo.setCardType("0");
            }

            switch (Qinfo.getTradeType()) {
                // These types pass amount and timeout to startEmv, and the result arrives later
                // through the handler rather than from this method.
                case EMV_SALE:
                case EMV_LOAD_SALE:
                case EMV_BALANCE:
                    this.quickTransInfo.setTradeType(Qinfo.getTradeType());
                    this.quickTransInfo.setTransAmount(Qinfo.getTransAmount());
                    this.quickTransInfo.setTimeOut(Qinfo.getTimeOut());
                    this.quickTransInfo.setMessage(Qinfo.getMessage());
                    this.localDataDao.setMainKeyIndex(1);
                    this.cardDetectDao.startEmv(this.quickTransInfo.getTradeType(), this.quickTransInfo.getMessage(), this.quickTransInfo.getTransAmount(), this.quickTransInfo.getTimeOut(), handle);
                    break;
                case EMV_REVERSAL: //冲正处理
                    // The inherited busy flag is raised before the reversal lookup.
                    this.busy = true;
                    this.quickTransInfo.setTradeType(Qinfo.getTradeType());
                    this.quickTransInfo.setMessage(Qinfo.getMessage());
                    processReversal(this.quickTransInfo, handle);
                    break;
                case EMV_AUTH:
                // These types start EMV with no amount and a zero timeout.
                case EMV_IC_BALANCE: //纯IC的余额查询

                    this.quickTransInfo.setTradeType(Qinfo.getTradeType());
                    this.quickTransInfo.setMessage(Qinfo.getMessage());
                    this.cardDetectDao.startEmv(this.quickTransInfo.getTradeType(), this.quickTransInfo.getMessage(), null, 0, handle);
                    break;
                default:
                    // As with the other unknown-type path, the caller's own object is returned
                    // with the error message.
                    Qinfo.setMessage(PosException.UNKNOWN_TRADE_TYPE);
                    handle.onQuickTransResult(false, Qinfo);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.verbose("MPOS", "startQuickPassException(" + Qinfo.getTradeType().getName() + "):" + e.getMessage());
            // The trade type's name is added to the logged and rethrown message, so the failing
            // type is visible in both places.
            throw new CodedRuntimeException("EMV交易异常!(" + Qinfo.getTradeType().getName() + "):" + e.getMessage());
        }
    }


    @Override
    public void submitIssuerResponse(String prompt, String issuerData) {

        // The busy flag is set whether or not a handler is present.
        this.busy = true;
        // issuerData is a hex string of a TLV block; tags 0x9F36, 0x91, 0x71 and 0x72 are read
        // from it and forwarded.
        TLVPackage tlv = ISOUtils.newTlvPackage();
        // hex2byte turns the hex text into bytes, for example "A1B2" into 0xA1 and 0xB2, before
        // the TLV block is parsed.
        tlv.unpack(ISOUtils.hex2byte(issuerData));
        String authCode = tlv.getString(0x9F36);
        String issuerAuthData = tlv.getString(0x91);
        String script1 = tlv.getString(0x71);
        String script2 = tlv.getString(0x72);


        if (this.eventHandler != null) {
            // From here the transaction is treated as EMV_LOAD while the issuer data is processed.
            this.quickTransInfo.setTradeType(TradeType.EMV_LOAD);
            this.quickTransInfo.setMessage("电子现金圈存完成处理中");
            this.eventHandler.submitIssuerResponse(authCode, issuerAuthData, script1, script2);
        } else {
            // Reached only when eventHandler is null, so the failure goes to the trade listener.
            this.quickTransInfo.setMessage("监听器为空!");
            //通知结果失败
            tradeResult.setState((short) -1);
            // State -1 marks the result as failed, and the listener receives the same message as
            // quickTransInfo.
            tradeResult.setErrDesc(this.quickTransInfo.getMessage());
            listener.onTradeResult(tradeResult);
        }

    }


    /**
     * When a saved reversal record exists, it is reported as success with the request's trade type
     * and message. Otherwise the request object itself is reported as failed. Both outcomes go
     * through finishQuickTrans, not onQuickTransResult.
     */
    private void processReversal(QuickTransInfo quickTransInfo, EmvTradeHandle handle) {


        Logger.debug("MPOS", "冲正处理中...");
        //有冲正
        QuickTransInfo Qinfo = (QuickTransInfo) this.getReversalData(QuickTransInfo.class);
        if (Qinfo != null) {
            Qinfo.setTradeType(quickTransInfo.getTradeType());
            Qinfo.setMessage(quickTransInfo.getMessage());
            handle.finishQuickTrans(true, Qinfo);
        } else {
            quickTransInfo.setTradeType(quickTransInfo.getTradeType());
            quickTransInfo.setMessage("圈存冲正处理失败");
            handle.finishQuickTrans(false, quickTransInfo);
        }

    }



}
