/*
 * Runs electronic-wallet operations on a CPU card through APDU commands: a two-phase purchase
 * (initialise, then debit once MAC1 arrives from online), a balance query, a query of up to ten
 * card records, and a lookup of stored reversal data. execute dispatches on the trade type and
 * reports back through the handler's onWalletResult, or onRequestOnline between the two purchase
 * phases. The static currentTrans carries state from the initialise call to the debit call, so
 * CPU_PURCHASE depends on an earlier CPU_INIT_PURCHASE. Reversal data is saved before the debit. A
 * 6200 debit status leads to waiting for the same card and asking it for a transaction proof.
 */
package com.galvevik.payment.impl;

import android.content.Context;

import com.galvevik.base.BaseMPos;
import com.galvevik.payment.WalletTransCallback;
import com.galvevik.emv.CpuTradeHandler;
import com.galvevik.error.CodedRuntimeException;
import com.galvevik.model.CardType;
import com.galvevik.model.Response;
import com.galvevik.model.ReversalInfo;
import com.galvevik.model.TradeType;
import com.galvevik.model.TransRecord;
import com.galvevik.model.WalletCardInfo;
import com.galvevik.model.WalletTransInfo;
import com.galvevik.util.ByteUtil;
import com.galvevik.util.Helpers;
import com.galvevik.util.Logger;
import com.galvevik.wallet.listener.TradeListener;
import com.galvevik.wallet.listener.WalletResultListener;
import com.newland.mtype.ModuleType;
import com.newland.mtype.util.ISOUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @CPU消费处理接口实现
 */
public class CpuWalletService extends BaseMPos implements WalletTransCallback {

    private final  String tag = CpuWalletService.class.getSimpleName();

    public CpuWalletService(Context context, TradeListener listener) {
        super(context, listener);
    }

    /**
     * Static, so every instance shares it; CPU_INIT_PURCHASE fills it and CPU_PURCHASE continues
     * from it, so a purchase without a prior initialise fails on the null value and ends in the
     * generic failure at the catch.
     */
    private static WalletTransInfo currentTrans = null;

    /**
     * Holds the most recent card response; each APDU step overwrites it, and each failure message
     * reads its SW12 right after the command that failed.
     */
    private Response lastResponse = new Response();

    /**
     * A trade type with no case here returns without any callback. Any exception is caught at the
     * end and reported as one generic failure carrying currentTrans, which may be null or left
     * over from an earlier transaction. This includes readCard's CodedRuntimeException and an
     * index error from a short card response.
     */
    @Override
    public void execute(WalletTransInfo transInfo, CpuTradeHandler handler) {
        try {
            switch (transInfo.getTransType()) {
                case CPU_INIT_PURCHASE:{
                    // 初始化消费
                    busy = true;
                    // 记录当前的交易请求
                    if (termConfig != null) {
                        // A fresh record is built only when termConfig is set; otherwise the
                        // earlier currentTrans object is reused.
                        currentTrans = new WalletTransInfo();
                        // This reads the serial number that card detection (getCardType) stored
                        // for this card, before readCard below replaces walletCardInfo;
                        // waitSameCard later compares against it.
                        currentTrans.setCardSerialNo(walletCardInfo.getCardSerialNo());
                        currentTrans.setMchtId(termConfig.getMchtId());
                        currentTrans.setTermId(termConfig.getTermId());
                        currentTrans.setTraceNo(termConfig.getTraceId());
                    }
                    Logger.debug("CpuServiceImpl", "getTransType:城联电子钱包消费初始化...");
                    //读卡
                    walletCardInfo = readCard();
                    if (walletCardInfo == null) {
                        handler.onWalletResult(false, "读卡失败!", currentTrans);
                        return;
                    }
                    // Card-file fields are copied first, then the request's flag, key version,
                    // amount and terminal number.
                    currentTrans.setCardId(walletCardInfo.getAppSN());
                    currentTrans.setMainCardType(walletCardInfo.getMainCardType());
                    currentTrans.setAreaCode(walletCardInfo.getAreaCode());
                    currentTrans.setEnableTime(walletCardInfo.getEnableTime());
                    currentTrans.setExpirationTime(walletCardInfo.getExpirationTime());
                    currentTrans.setTransDate(Helpers.getDateString());
                    currentTrans.setTransTime(Helpers.getTimeString());
                    currentTrans.setTransFlag(transInfo.getTransFlag());
                    currentTrans.setKeyVer(transInfo.getKeyVer());
                    currentTrans.setTransAmount(transInfo.getTransAmount());
                    currentTrans.setTerminalNo(transInfo.getTerminalNo());
                    //选择应用
                    lastResponse = apduDao.selectApplication(ISOUtils.hex2byte("5A4247475142"));
                    if (!lastResponse.isOkey()) {
                        handler.onWalletResult(false, "选择钱包应用失败!", currentTrans);
                        return;
                    }
                    //发送初始化消费命令
                    lastResponse = apduDao.initializeTransaction(1, 1, ISOUtils.hex2byte(transInfo.getKeyVer()),
                            ISOUtils.hex2byte(transInfo.getTransAmount()), ISOUtils.hex2byte(transInfo.getTerminalNo()));
                    if (!lastResponse.isOkey()) {
                        // Status 9401 gets its own insufficient-balance message; any other status
                        // is shown in brackets.
                        if (lastResponse.getSW12().equals("9401")){
                            handler.onWalletResult(false, "钱包余额不足本次支付!", currentTrans);
                        } else {
                            handler.onWalletResult(false, "消费初始化失败![" + lastResponse.getSW12() + "]", currentTrans);
                        }
                        return;
                    }
                    // Response layout by character offset: 0-8 balance, 8-12 transaction count,
                    // 12-18 overdraft limit, 18-20 key version, 20-22 make mode, 22-30 random
                    // number. The key version returned by the card replaces the one copied from
                    // the request above.
                    currentTrans.setBalance(lastResponse.getRespone().substring(0, 8));
                    currentTrans.setTransCount(lastResponse.getRespone().substring(8, 12));
                    currentTrans.setOverdraftLimit(lastResponse.getRespone().substring(12, 18));
                    currentTrans.setKeyVer(lastResponse.getRespone().substring(18, 20));
                    currentTrans.setMakeMode(lastResponse.getRespone().substring(20, 22));
                    currentTrans.setRandomNum(lastResponse.getRespone().substring(22, 30));
                    currentTrans.setTransAmount(transInfo.getTransAmount());
                    Logger.debug("CpuServiceImpl", "消费初始化:" + currentTrans.toString());
                    // The purchase stops here; the CPU_PURCHASE call continues from currentTrans
                    // and takes only MAC1 and the trace number from its own request.
                    handler.onRequestOnline(true, "联机请求", currentTrans);
                    break;
                }

                case CPU_PURCHASE:{
                    // 扣款
                    busy = true;
                    // The trade type set here is what saveReversal records in the reversal flag.
                    currentTrans.setTransType(TradeType.CPU_PURCHASE);
                    currentTrans.setMac1(transInfo.getMac1());
                    currentTrans.setTraceNo(transInfo.getTraceNo());
                    Logger.debug("CpuServiceImpl", "扣款开始：" + currentTrans.toString());
                    Logger.debug("CpuServiceImpl", "MAC1计算信息：" + currentTrans.getMac1());
                    Logger.debug("CpuServiceImpl", "终端交易序号：" + currentTrans.getTraceNo());
                    // Reversal data is saved before the debit command, so a debit that is
                    // interrupted still leaves a record for CPU_REVERSAL. The cast requires the
                    // handler to also be a WalletResultListener.
                    if (!saveReversal(currentTrans, (WalletResultListener) handler)) {
                        handler.onWalletResult(false, "保存冲正数据失败!", currentTrans);
                        return;
                    }
                    // Dots are removed before parsing, so "12.345" becomes 12345 and is packed
                    // into four bytes. A non-numeric trace number throws and reaches the catch.
                    int inputTraceNo = Integer.parseInt(currentTrans.getTraceNo().replace(".", ""));
                    byte[] byteArray = ISOUtils.intToBytes(inputTraceNo, 4, true);
                    //发送扣款命令
                    lastResponse = apduDao.debitForPurchase(byteArray, ISOUtils.hex2byte(currentTrans.getTransDate().replace(" ", "")),
                            ISOUtils.hex2byte(currentTrans.getTransTime().replace(" ", "")), ISOUtils.hex2byte(currentTrans.getMac1().replace(" ", "")));
                    if (!lastResponse.isOkey()) {
                        // handleAntiPullTrans sends its own callback, so this branch returns
                        // without another one.
                        if(lastResponse.getSW12().equals("6200")){
                            Logger.debug(tag ,"防拔处理中,卡片序号 :"+currentTrans.getCardSerialNo());
                            handleAntiPullTrans(currentTrans, handler);
                            return;
                        }
                        handler.onWalletResult(false, "扣款失败![" + lastResponse.getSW12() + "]", currentTrans);
                        return;
                    }
                    // Debit response: TAC is in characters 0-8 and MAC2 in 8-16.
                    currentTrans.setTac(lastResponse.getRespone().substring(0, 8));
                    currentTrans.setMac2(lastResponse.getRespone().substring(8, 16));
                    Logger.debug(tag, "扣款成功：" + currentTrans.toString());
                    // "00" marks the record as completed; the record is then stored again over the
                    // reversal data saved before the debit.
                    currentTrans.setAshRecordFlag("00");
                    saveReversalData(currentTrans);
                    handler.onWalletResult(true, "扣款成功!", currentTrans);
                    break;
                }

                case CPU_BALANCE:{
                    //余额查询
                    if (termConfig != null) {
                        currentTrans = new WalletTransInfo();
                        currentTrans.setMchtId(termConfig.getMchtId());
                        currentTrans.setTermId(termConfig.getTermId());
                        currentTrans.setTraceNo(termConfig.getTraceId());
                    }
                    // The balance command uses none of the request fields copied below; they only
                    // fill the record returned to the handler.
                    currentTrans.setTransType(TradeType.CPU_BALANCE);
                    walletCardInfo = readCard();//读卡
                    if (walletCardInfo == null) {
                        handler.onWalletResult(false, "读卡失败!", currentTrans);
                        return;
                    }

                    currentTrans.setCardId(walletCardInfo.getAppSN());
                    currentTrans.setMainCardType(walletCardInfo.getMainCardType());
                    currentTrans.setAreaCode(walletCardInfo.getAreaCode());
                    currentTrans.setEnableTime(walletCardInfo.getEnableTime());
                    currentTrans.setExpirationTime(walletCardInfo.getExpirationTime());
                    currentTrans.setTransDate(Helpers.getDateString());
                    currentTrans.setTransTime(Helpers.getTimeString());
                    currentTrans.setTransFlag(transInfo.getTransFlag());
                    currentTrans.setKeyVer(transInfo.getKeyVer());
                    currentTrans.setTransAmount(transInfo.getTransAmount());
                    currentTrans.setTerminalNo(transInfo.getTerminalNo());
                    //选择应用
                    lastResponse = apduDao.selectApplication(ISOUtils.hex2byte("5A4247475142"));
                    if (!lastResponse.isOkey()) {
                        handler.onWalletResult(false, "选择钱包应用失败!", currentTrans);
                        return;
                    }
                    //获取余额
                    lastResponse = apduDao.getBalance((byte) 0x01);
                    if (!lastResponse.isOkey()) {
                        handler.onWalletResult(false, "查余额失败![" + lastResponse.getSW12() + "]", currentTrans);
                        return;
                    }
                    currentTrans.setBalance(lastResponse.getRespone().substring(0, 8));
                    handler.onWalletResult(true, "余额查询成功!", currentTrans);
                    break;
                }

                case CPU_QUERY:{
                    //流水查询
                    if (termConfig != null) {
                        currentTrans = new WalletTransInfo();
                        currentTrans.setMchtId(termConfig.getMchtId());
                        currentTrans.setTermId(termConfig.getTermId());
                        currentTrans.setTraceNo(termConfig.getTraceId());
                    }
                    currentTrans.setTransType(TradeType.CPU_QUERY);
                    walletCardInfo = readCard();//读卡
                    if (walletCardInfo == null) {
                        handler.onWalletResult(false, "读卡失败!", currentTrans);
                        return;
                    }
                    currentTrans.setCardId(walletCardInfo.getAppSN());
                    currentTrans.setMainCardType(walletCardInfo.getMainCardType());
                    currentTrans.setAreaCode(walletCardInfo.getAreaCode());
                    currentTrans.setEnableTime(walletCardInfo.getEnableTime());
                    currentTrans.setExpirationTime(walletCardInfo.getExpirationTime());
                    currentTrans.setTransDate(Helpers.getDateString());
                    currentTrans.setTransTime(Helpers.getTimeString());
                    currentTrans.setTransFlag(transInfo.getTransFlag());
                    currentTrans.setKeyVer(transInfo.getKeyVer());
                    currentTrans.setTransAmount(transInfo.getTransAmount());
                    currentTrans.setTerminalNo(transInfo.getTerminalNo());
                    //选择应用
                    lastResponse = apduDao.selectApplication(ISOUtils.hex2byte("5A4247475142"));
                    if (!lastResponse.isOkey()) {
                        handler.onWalletResult(false, "选择钱包应用失败!", currentTrans);
                        return;
                    }
                    // The record query, unlike the balance query, selects file 0018 and verifies a
                    // fixed PIN before reading.
                    lastResponse = apduDao.selectFile(ISOUtils.hex2byte("0018"));
                    if (!lastResponse.isOkey()) {
                        handler.onWalletResult(false, "未找到记录![" + lastResponse.getSW12() + "]", currentTrans);
                        return;
                    }
                    //卡片密码验证
                    lastResponse = apduDao.verifyPin(ISOUtils.hex2byte("1234"));
                    if (!lastResponse.isOkey()) {
                        handler.onWalletResult(false, "密码验证失败![" + lastResponse.getSW12() + "]", currentTrans);
                        return;
                    }
                    //交易流水查询
                    List<TransRecord> transRecords = new ArrayList<TransRecord>();
                    // Reads records 1 to 10 and stops at the first failed read. A record with a
                    // non-numeric terminal number is still added but ends the loop: if record 4 is
                    // such a record, the list holds records 1 to 4.
                    for (int i = 1; i <= 10; i++) {
                        lastResponse = apduDao.readRecord(0, i);
                        if (!lastResponse.isOkey()) {
                            break;
                        }
                        TransRecord transRecord = new TransRecord();
                        transRecord.setCardType("2");
                        // Record layout by character offset: 0-4 count, 4-10 overdraft limit,
                        // 10-18 amount, 18-20 type, 20-32 terminal number, 32-40 date, 40-46 time.
                        transRecord.setTransCount(lastResponse.getRespone().substring(0, 4));
                        transRecord.setOverdraftLimit(lastResponse.getRespone().substring(4, 10));
                        transRecord.setAuthAmt(lastResponse.getRespone().substring(10, 18));
                        transRecord.setTransType(lastResponse.getRespone().substring(18, 20));
                        transRecord.setTerminalNo(lastResponse.getRespone().substring(20, 32));
                        transRecord.setTransDate(lastResponse.getRespone().substring(32, 40));
                        transRecord.setTransTime(lastResponse.getRespone().substring(40, 46));
                        transRecords.add(transRecord);
                        if (!ByteUtil.isNumeric(transRecord.getTerminalNo())) {
                            break;
                        }
                    }
                    currentTrans.setTransRecords(transRecords);
                    handler.onWalletResult(true, "卡片流水查询成功!", currentTrans);
                    break;
                }
                case CPU_REVERSAL:{
                    //cpu冲正交易
                    busy = true;
                    if (termConfig != null) {
                        currentTrans = new WalletTransInfo();
                        currentTrans.setMchtId(termConfig.getMchtId());
                        currentTrans.setTermId(termConfig.getTermId());
                        currentTrans.setTraceNo(termConfig.getTraceId());
                    }
                    currentTrans.setTransType(TradeType.CPU_REVERSAL);
                    // This branch never touches the card. It returns the stored reversal data,
                    // marked as a grey record with flag "01", for upload. The currentTrans built
                    // above is sent only when nothing is stored.
                    WalletTransInfo reversalTransInfo  = (WalletTransInfo) getReversalData(WalletTransInfo.class);
                    if(reversalTransInfo !=null ){
                        // 重置交易类型为冲正,标记为灰记录
                        reversalTransInfo.setTransType(TradeType.CPU_REVERSAL);
                        reversalTransInfo.setAshRecordFlag("01");
                        handler.onWalletResult(true, "灰记录交易上送!", reversalTransInfo);
                        return;
                    }else {
                        handler.onWalletResult(false, "灰记录交易获取失败!", currentTrans);
                        return;
                    }
                }
            }
        }catch (Exception e) {
            handler.onWalletResult(false, "电子钱包交易异常！", currentTrans);
        }
    }

    /**
     * Reads binary file 0x15 and parses fields by character offset into a new WalletCardInfo. That
     * object is also stored in the inherited walletCardInfo, replacing the one that held the
     * card-detection serial number. Any failure, including a response shorter than 100 characters,
     * is rethrown as CodedRuntimeException with a fixed message; the original cause is only
     * logged.
     */
    private WalletCardInfo readCard(){
        try{
            //读卡
           lastResponse = apduDao.readBinary(0x15);
            if (!lastResponse.isOkey()) {
                throw new CodedRuntimeException("读卡失败!");
            }
            walletCardInfo = new WalletCardInfo();
            walletCardInfo.setIssCode(lastResponse.getRespone().substring(0, 16));
            walletCardInfo.setAppVersion(lastResponse.getRespone().substring(16, 18));
            walletCardInfo.setAreaCode(lastResponse.getRespone().substring(18, 22));
            walletCardInfo.setAppTypeId(lastResponse.getRespone().substring(22, 24));
            // AppSN keeps only the last 10 of the 20 characters at 24-44, that is, characters
            // 34-44; characters 60-72 are not read.
            walletCardInfo.setAppSN(lastResponse.getRespone().substring(24, 44).substring(10, 20));
            walletCardInfo.setEnableTime(lastResponse.getRespone().substring(44, 52));
            walletCardInfo.setExpirationTime(lastResponse.getRespone().substring(52, 60));
            walletCardInfo.setPurseLimit(lastResponse.getRespone().substring(72, 80));
            walletCardInfo.setVarietyId(lastResponse.getRespone().substring(80, 82));
            walletCardInfo.setMainCardType(lastResponse.getRespone().substring(82, 84));
            walletCardInfo.setRfu(lastResponse.getRespone().substring(84, 100));
            return walletCardInfo;
        }catch (Exception e){
            e.printStackTrace();
            Logger.debug("CpuServiceImpl", "读卡异常!"+e.getMessage());
            throw new CodedRuntimeException("读卡异常!");
        }
    }

    /**
     * Two persistence steps run in order: the transaction data, then a ReversalInfo flag with the
     * transaction's trade type and card type UCITYCARD. If either fails, this method reports
     * through the listener itself and returns false.
     */
    public boolean saveReversal(WalletTransInfo walletTransInfo, WalletResultListener listener) {
        // 保存冲正数据
        if (!saveReversalData(walletTransInfo)) {
            listener.onWalletResult(false, "保存冲正数据失败!", walletTransInfo);
            return false;
        }

        // 设置冲正标志
            ReversalInfo reversalInfo = new ReversalInfo();
            reversalInfo.setTradeType(walletTransInfo.getTransType());
            reversalInfo.setReversalFlag(true);
            reversalInfo.setCardType(CardType.UCITYCARD);
            if (!setReversalInfo(reversalInfo)) {
                listener.onWalletResult(false, "保存冲正标志失败!", walletTransInfo);
                return false;
            }
        return true;
    }

    /**
     * If the user gives up waiting for the card, the record is marked grey ("01") and reported
     * with success true. With the same card back, it reselects the application, verifies the fixed
     * PIN and asks for the proof of the count from incTransCount(). The proof response gives MAC2
     * then TAC, the reverse of the debit response order.
     */
    private void handleAntiPullTrans(WalletTransInfo walletTransInfo, WalletResultListener walletResultListener) {
        String promptMsg;
        if (waitSameCard(walletTransInfo)) {
            walletTransInfo.setAshRecordFlag("01");
            walletResultListener.onWalletResult(true, "炭记录交易!", walletTransInfo);
            return;
        }
        // This log line itself calls incTransCount(), so removing or changing it changes how often
        // that method runs before the proof request below.
        Logger.debug("MPOS", "防拔处理处理,getTransCount:" + walletTransInfo.incTransCount());
        lastResponse = apduDao.selectApplication(ISOUtils.hex2byte("5A4247475142"));
        if (!lastResponse.isOkey()) {
            walletTransInfo.setAshRecordFlag("01");
            walletResultListener.onWalletResult(false, "炭交易处理失败!", walletTransInfo);
            return;
        }
        lastResponse = apduDao.verifyPin(ISOUtils.hex2byte("1234"));
        if (!lastResponse.isOkey()) {
            walletResultListener.onWalletResult(false, "密码验证失败![" + lastResponse.getSW12() + "]", walletTransInfo);
            return;
        }
        lastResponse = apduDao.getTransactionProof((byte) 0x05, ISOUtils.hex2byte(walletTransInfo.incTransCount()));
        if (!lastResponse.isOkey()) {
            // Status 9406 removes the saved reversal for this trade type and asks for a new
            // transaction; any other failure leaves the reversal data in place.
            if (lastResponse.getSW12().equals("9406")) {
                removeReversal(walletTransInfo.getTransType());
                walletResultListener.onWalletResult(false, "扣款失败,请重新交易!", walletTransInfo);
                return;
            }
            promptMsg = "扣款失败![" + lastResponse.getSW12() + "]";
            walletResultListener.onWalletResult(false, promptMsg, walletTransInfo);
            return;
        }
        walletTransInfo.setMac2(lastResponse.getRespone().substring(0, 8));
        walletTransInfo.setTac(lastResponse.getRespone().substring(8, 16));
        Logger.debug("WalletServiceImpl", "扣款成功：" + walletTransInfo.toString());
        walletTransInfo.setAshRecordFlag("00");
        walletResultListener.onWalletResult(true, "扣款成功!", walletTransInfo);
    }

    /**
     * 等待放回原卡; 原卡放回返回false, 用户确认退出返回true
     */
    private boolean waitSameCard(WalletTransInfo walletTransInfo) {
        // Each attempt waits with a timeout of 60 for a card on the COMMON_NCCARD module only. A
        // detected card's serial in walletCardInfo is compared with the one saved at
        // initialisation; a different card changes the prompt and loops. Each exception restores
        // the first prompt and is counted. Four are retried silently, the fifth calls confirmExit,
        // and declining there resets the count.
        String promptMsg = "        消费\n交易异常, 请重新放卡";
        boolean returnFlag = false;
        final int timeout = 60;
        ModuleType [] typeArray = new ModuleType[]{
                ModuleType.COMMON_NCCARD,
        };
        final String srcPrompMsg = promptMsg;
        int exceptionCount = 0;
        while (true) {
            listener.onMessage(promptMsg);
            try {
                CardType cardType = getCardType(promptMsg, typeArray, timeout);
                Logger.verbose(tag, "cardType:" + cardType);
                Logger.warning(tag, "sysTransInfoNo:" + walletTransInfo.getCardSerialNo());
                Logger.verbose(tag, "cardInfoNo:" + walletCardInfo.getCardSerialNo());
                // A null serial in walletCardInfo throws here and is counted like any other
                // exception.
                if (!walletCardInfo.getCardSerialNo().equals(walletTransInfo.getCardSerialNo())) {
                    promptMsg = "\n    请放原卡...";
                    continue;
                }
            } catch (Exception e) {
                promptMsg = srcPrompMsg;
                ++exceptionCount;
                if (exceptionCount < 5) continue;
                if (!confirmExit(timeout)) {
                    exceptionCount = 0;
                    continue;
                }
                returnFlag = true;
                break;
            }
            // Reached only when the serials match, so the method returns false.
            break;
        }
        return returnFlag;
    }

    /**
     * Loops until the key 0x1B, which returns false and keeps waiting, or 0x0D, which returns true
     * and gives up. Any other value shows the prompt again, so there is no exit by timeout alone.
     */
    private boolean confirmExit(int timeout) {
        String promptMsg = "        消费\n    是否确认退出?\n如果退出,视为消费失败";
        while (true) {
            listener.onMessage(promptMsg);
            byte keyPress = readKeyPress(promptMsg, timeout);
            switch (keyPress) {
                case 0x1B:
                    return false;
                case 0x0D:
                    return true;
            }
        }
    }

    /**
     * Shows the prompt for the timeout, then reads one key using the same timeout.
     */
    private byte readKeyPress(String promptMsg, int timeout) {
        localDataDao.showMessage(promptMsg, timeout);
        return localDataDao.readKey(timeout);
    }

}
