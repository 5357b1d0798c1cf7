/*
 * Runs one card transaction on a worker thread: the caller sets the request fields through the
 * setters, then run() locks processing, loads the terminal configuration, checks the merchant id
 * against pendingData, refreshes the trace id and dispatches on the requested trade type. Most
 * branches first call processReversal, then classify the card with getCardType, then fill a
 * QuickTransInfo or WalletTransInfo and pass it to one of the five service objects built in the
 * constructor, together with a fresh handler. Failures and cancellations reach the caller as a
 * TradeResult with state -1 through listener.onTradeResult. Fields inherited from BaseMPos
 * (termConfig, connected, cardType, tradeType, localDataDao) are shared across these steps.
 */
package com.galvevik.action;

import android.content.Context;

import com.galvevik.base.BaseMPos;
import com.galvevik.error.CodedRuntimeException;
import com.galvevik.model.CardType;
import com.galvevik.model.QuickTransInfo;
import com.galvevik.model.ReversalInfo;
import com.galvevik.model.TradeResult;
import com.galvevik.model.TradeType;
import com.galvevik.model.WalletTransInfo;
import com.galvevik.payment.QuickCardCallback;
import com.galvevik.payment.QuickResultCallback;
import com.galvevik.payment.QuickTransCallback;
import com.galvevik.payment.WalletResultCallback;
import com.galvevik.payment.WalletTransCallback;
import com.galvevik.payment.impl.CpuWalletService;
import com.galvevik.payment.impl.MagServiceImpl;
import com.galvevik.payment.impl.QuickPassImpl;
import com.galvevik.payment.impl.QuickPassServiceImpl;
import com.galvevik.payment.impl.WalletServiceImpl;
import com.galvevik.util.Helpers;
import com.galvevik.util.Logger;
import com.galvevik.emv.CpuTradeHandler;
import com.galvevik.emv.EmvTradeHandle;
import com.galvevik.emv.QuickTradeHandle;
import com.galvevik.emv.QuickTransHandler;
import com.galvevik.emv.WalletTradeHandle;
import com.galvevik.wallet.listener.TradeListener;
import com.galvevik.wallet.listener.WalletListener;
import com.newland.mtype.ModuleType;
import com.newland.mtype.util.ISOUtils;

import java.math.BigDecimal;

/**
 * 终端收单Action
 */
public class TradeAction extends BaseMPos implements Runnable {
    /**
     * Reader modules handed to getCardType; the query, sale, auth and load paths throw before
     * reading a card when this is null.
     */
    private ModuleType[] moduleTypes;
    /**
     * 读卡提示信息
     */
    private String cardPrompt;
    /**
     * 交易金额
     */
    private BigDecimal amount;
    /**
     * 每步超时时间
     */
    private int timeout;
    /**
     * 加密标记
     */
    private boolean encryptFlag;
    /**
     * 交易类型
     */
    private TradeType requestedType;
    /**
     * CPU卡流程数据
     */
    private String cardData;
    /**
     * 快速交易处理入口
     */
    private QuickResultCallback qpTrader = null;
    /**
     * 电子钱包处理入口
     */
    private WalletResultCallback epTrader = null;
    /**
     * 磁条卡处理入口
     */
    private QuickCardCallback magTrader = null;
    /**
     * 磁条卡IC卡发卡行、银联二维码处理
     */
    private QuickTransCallback emvTrader = null;
    /**
     * CPU模拟电子钱包
     */
    private WalletTransCallback cpuTrader = null;

    /**
     * 收单结果数据结构
     */
    private TradeResult result = new TradeResult();

    /**
     * 构造方法
     *
     * @param context  上下文句柄
     * @param listener 刷卡监听器
     */
    public TradeAction(final Context context, TradeListener listener) {
        // The service fields are still null when this body runs, so each branch creates its
        // service once per TradeAction. All five services share this context and listener.
        super(context, listener);
        if (qpTrader == null) {
            //快速通道处理类
            qpTrader = new QuickPassImpl(context, listener);
        }
        if (epTrader == null) {
            // 电子钱包业务处理类
            epTrader = new WalletServiceImpl(context, listener);
        }
        if (magTrader == null) {
            //磁条卡业务处理类
            magTrader = new MagServiceImpl(context, listener);
        }
        if (emvTrader == null) {
            //磁条卡IC卡发卡行、银联二维码处理
            emvTrader = new QuickPassServiceImpl(context, listener);
        }
        if (cpuTrader == null) {
            // 模拟CPU电子钱包
            cpuTrader = new CpuWalletService(context, listener);
        }
    }

    /**
     * 线程执行方法
     */
    @Override
    public void run() {
        // Everything, including early returns, runs inside this try so the finally block always
        // releases the processing lock taken next.
        try {
            Logger.verbose("MPOS", "[TradeAction]:run-" + requestedType);
            // Paired with Helpers.unlockProcessing in the finally block; removing either side
            // leaves the lock unbalanced.
            Helpers.lockProcessing(context);
            //获取设备参数
            termConfig = getTermConfig();
            // Without terminal configuration nothing below can run: the merchant check, the trace
            // id and startCpuTrade's terminal number all read it.
            if (termConfig == null) {
                reportFailure(requestedType, "POS通讯异常,请重启后再试!");
                return;
            }
            // pendingData is only checked when it is set; with null, any configured merchant is
            // accepted.
            Logger.verbose("MPOS", "[TradeAction]:gMchtId-" + pendingData);
            if (pendingData != null) {

                Logger.verbose("MPOS", "[TradeAction]:getMchtId-" + termConfig.getMchtId());
                // A mismatch between the stored merchant id and pendingData ends the run with a
                // re-sign-in message before any card is read.
                if (!termConfig.getMchtId().equals(pendingData)) {
                    reportFailure(requestedType, "帐户变更,请重新签到!");
                    return;
                }
            }
            //获取系统交易流水号
            refreshTraceId(termConfig);
            // Dispatch happens only after the trace id refresh above, so every branch sees the
            // refreshed configuration.
            Logger.warning("MPOS", "[TradeAction]:sysTermConfig:" + termConfig.toString());
            // 根据交易类型重新是指定刷卡方式
            switch (requestedType) {
                // PAY asks for the amount on the device and overwrites the amount field, so a
                // value set through setAmount is ignored for this type.
                case PAY:// 消费:固定交易金额、刷卡终端类型
                    amount = inputAmount("        消费", "请输入支付金额:");
                    if (amount != null) {
                        // The amount and cardPrompt are joined into the prompt text, for example
                        // "消费:12.50元" followed by the prompt.
                        doSale("消费:" + amount + "元" + cardPrompt, moduleTypes, amount, timeout);
                    } else {
                        // inputAmount returns null when input failed or was abandoned, which is
                        // reported here as a cancellation.
                        reportFailure(requestedType, " 交易已取消了!");
                    }
                    return;
                case BALANCE://余额查询
                    queryBalance(false, cardPrompt, moduleTypes, timeout);
                    return;
                case SALE: // 交易:固定交易金额、刷卡终端类型
                    doSale(cardPrompt, moduleTypes, amount, timeout);
                    return;
                case EP_PURCHASE: //电子现金消费
                case CPU_PURCHASE: //模拟更替钱包消费
                    // Both types go through processIcResponse, which chooses its branch from
                    // requestedType; only the EP_PURCHASE branch uses the WalletTradeHandle passed
                    // here.
                    processIcResponse(cardPrompt, cardData, new WalletTradeHandle(context, listener));
                    break;
                case EP_BALANCE: //电子钱包查询
                    queryBalance(true, cardPrompt, moduleTypes, timeout);
                    break;
                case EP_QUERY: //查询交易记录
                    queryRecords(cardPrompt, moduleTypes, timeout);
                    break;
                case EMV_LOAD:
                    doEmvStep(cardPrompt, cardData);
                    break;
                case LOAD: //圈存交易
                    doLoadSale(cardPrompt, moduleTypes, amount, timeout);
                    break;
                case REVERSAL: //冲正
                    processReversal();
                    break;
                case EMV_LOAD_VOID:
                    removeLoadReversal(requestedType);
                    break;
                case AUTH: //金融授权
                    doAuth(cardPrompt, moduleTypes, timeout);
                    break;
                // An unknown type only writes the description into result; no listener callback is
                // made on this path.
                default:
                    result.setErrDesc("未知交易类型!");
                    break;
            }
        } catch (CodedRuntimeException codedError) {
            // A null message falls back to generic text, so the caller always gets a non-null
            // description.
            if (codedError.getMessage() != null) {
                reportFailure(requestedType, "" + codedError.getMessage());
            } else {
                reportFailure(requestedType, " 交易异常了!");
            }
        } catch (Exception error) {
            // Any other exception, such as the parameter checks or a card type the code does not
            // handle, ends here with its message as the error text.
            if (error.getMessage() != null) {
                reportFailure(requestedType, "" + error.getMessage());
            } else {
                reportFailure(requestedType, " 交易已取消了!");
            }
        } finally {
            // Runs on every exit path, including the early returns and both catch blocks.
            Helpers.unlockProcessing(context);
            Logger.verbose("MPOS", "[TradeAction]:end.");
        }
    }

    /**
     * 交易失败处理，通过回调函数返回
     *
     * @param type
     * @param error
     */
    private void reportFailure(TradeType type, String error) {
        // A null error becomes an interruption message. Any message containing the lowercase text
        // "timeout" is replaced by a fixed timeout message, so "read timeout" and "socket timeout"
        // both show the same text.
        if (error == null) {
            error = "交易已中断！";
        } else {
            if (error.contains("timeout")) {
                error = "交易超时了！";
            }
        }
        // State -1 marks failure. The same result object is reused, so any fields set earlier in
        // the run are still present when it is sent.
        result.setState((short) -1);
        result.setErrDesc(error);
        result.setTransType(type);
        listener.onTradeResult(result);
    }

    /**
     * 执行磁条卡交易
     *
     * @param message 提示消息
     * @param amount  交易金额
     * @param flag    连接状态
     * @param encode  加密标识
     */
    private void startMagTrade(TradeType type, String message, BigDecimal amount, boolean flag, boolean encode) {
        //交易数据
        QuickTransInfo qpInfo = new QuickTransInfo();
        // The timeout comes from the field, not from a parameter. flag is passed to
        // executeWithCard as the connection state computed by doSale, or false from the query and
        // auth paths.
        qpInfo.setTradeType(type);
        qpInfo.setTransAmount(amount);
        qpInfo.setTimeOut(timeout);
        qpInfo.setMessage(message);
        qpInfo.setEncryptFlag(encode);
        // Magnetic-stripe results are delivered through a new QuickTransHandler, not through this
        // method.
        magTrader.executeWithCard(qpInfo, flag, new QuickTransHandler(context, listener));
    }

    /**
     * 执行快速交易
     *
     * @param type    交易类型
     * @param message 提示消息
     * @param amount  交易金额
     * @param timeout 每步超时时间
     */
    private void startQuickTrade(final TradeType type, String message, BigDecimal amount, final int timeout)
            throws Exception {
        // 交易数据
        QuickTransInfo qpInfo = new QuickTransInfo();
        //是否需要确认交易金额
        switch (type) {
            // Only QP_SALE and QP_LOAD_REQUEST ask for amount confirmation. If confirmPayment
            // throws, nothing is sent to qpTrader.
            case QP_SALE: //快速通道消费
                confirmPayment("        消费\n", amount);
                break;
            case QP_LOAD_REQUEST: //圈存
                confirmPayment("        圈存\n", amount);
                break;
            default:
                break;
        }
        //设置交易类型
        qpInfo.setTradeType(type);
        // The encrypt flag is not written into qpInfo; it reaches the flow only through the
        // QuickTradeHandle built below.
        qpInfo.setTransAmount(amount);
        qpInfo.setTimeOut(timeout);
        qpInfo.setMessage(message);
        QuickTradeHandle qpHandler = new QuickTradeHandle(context, encryptFlag, listener);
        qpTrader.notifyQuickResult(qpInfo, qpHandler);
    }

    /**
     * 执行IC卡发卡行、银联二维码交易
     *
     * @param type    交易类型
     * @param message 提示消息
     * @param amount  交易金额
     * @param timeout 每步超时时间
     */
    private void startEmvTrade(TradeType type, String message, BigDecimal amount, int timeout) {
        // 交易数据
        QuickTransInfo qpInfo = new QuickTransInfo();
        // The amount may be null here, as queryBalance's EP path passes null.
        qpInfo.setTradeType(type);
        qpInfo.setTransAmount(amount);
        qpInfo.setTimeOut(timeout);
        qpInfo.setMessage(message);
        // 交易步骤提示信息
        if (amount == null) {
            // With no amount the message itself is shown. With an amount, EMV_AUTH shows nothing
            // and every other type shows the PIN-wait text; queryBalance's non-EP path passes
            // BigDecimal(0) to reach that PIN-wait branch.
            listener.onMessage(message);
        } else {
            switch (type) {
                case EMV_AUTH:
                    break;

                default:
                    listener.onMessage("等待客户输入密码,请稍后...");
            }
        }
        // The handler takes the encryptFlag field set before run.
        EmvTradeHandle emvHandler = new EmvTradeHandle(context, encryptFlag, listener);
        // 执行IC卡发卡行、银联二维码交易
        emvTrader.execute(qpInfo, emvHandler);
    }

    /**
     * 模拟电子现金消费
     *
     * @param amount  固定支付金额
     * @param handler 电子钱包数据处理器
     */
    private void startEpPurchase(BigDecimal amount, WalletListener handler) throws Exception {
        // 交易数据
        WalletTransInfo transInfo = new WalletTransInfo();
        // Confirmation comes first, so a cancel or timeout throws before any wallet data is built.
        confirmPayment("        消费\n", amount);
        // The amount is read in cents as one integer. For example, "12.34" becomes 1234 and "12.5"
        // becomes 1250, which is then written into 4 bytes and sent as hex.
        String cAmount = amount.movePointRight(2).toBigInteger().toString();
        // Integer.parseInt throws for amounts above 21474836.47, since the cent value no longer
        // fits in an int. toBigInteger drops digits past the cents, so 12.345 becomes 1234.
        byte[] bcAmount = ISOUtils.intToBytes(Integer.parseInt(cAmount), 4, true);
        // The wallet flow starts with EP_INIT_PURCHASE, not EP_PURCHASE; the EP_PURCHASE step is
        // sent later through processIcResponse with cardData.
        transInfo.setTransType(TradeType.EP_INIT_PURCHASE);
        // 0x09表示电子现金脱机消费
        transInfo.setTransFlag("09");
        // 密钥索引
        transInfo.setKeyVer("01");
        // 交易金额
        transInfo.setTransAmount(ISOUtils.hexString(bcAmount));
        // 模拟终端交易序列号
        transInfo.setTerminalNo("010101010101");
        //日期时间
        transInfo.setTransDate(Helpers.getDateString());
        // The date and time come from the device clock through Helpers at the moment the request
        // is built.
        transInfo.setTransTime(Helpers.getTimeString());
        epTrader.notifyWalletResult(transInfo, handler);
    }

    /**
     * IC卡脱机消费BEGIN
     */
    private void processIcResponse(String cardNo, String cardData, WalletListener handler) {
        // The cardNo parameter holds prompt text here; it is shown on the listener and on the
        // device display, not parsed.
        WalletTransInfo qpInfo = new WalletTransInfo();
        switch (requestedType) {
            case EP_PURCHASE:
                // cardData has a fixed layout: characters 0-5 trace number, 6-13 date, 14-19 time,
                // 20-27 MAC. Data shorter than 28 characters throws
                // StringIndexOutOfBoundsException, which run reports with that exception's
                // message.
                String traceNo = cardData.substring(0, 6);
                String transDate = cardData.substring(6, 14);
                String transTime = cardData.substring(14, 20);
                String mac = cardData.substring(20, 28);
                // 请求服务器处理交易
                qpInfo.setTransType(TradeType.EP_PURCHASE);
                qpInfo.setTraceNo(traceNo);
                qpInfo.setMac1(mac);
                qpInfo.setTransDate(transDate);
                qpInfo.setTransTime(transTime);
                listener.onMessage(cardNo);
                // The prompt stays on the device display for 60 while the server request runs.
                localDataDao.showMessage(cardNo, 60);
                epTrader.notifyWalletResult(qpInfo, handler);
                break;
            case CPU_PURCHASE: // 模拟更替钱包消费
                Logger.warning("TradeAction", "iccardData:" + cardData);
                // CPU data is '&'-separated: the first field is MAC1 and the second is the trace
                // number, padded by Helpers.zeroPad6. With no '&', vals[1] throws
                // ArrayIndexOutOfBoundsException.
                String[] vals = cardData.split("&");
                String cmac = vals[0];
                String cTraceNo = Helpers.zeroPad6(vals[1]);
                // 请求服务器处理交易
                qpInfo.setTransType(TradeType.CPU_PURCHASE);
                qpInfo.setTraceNo(cTraceNo);
                qpInfo.setMac1(cmac);
                listener.onMessage(cardNo);
                localDataDao.showMessage(cardNo, 60);
                // 模拟电子钱包
                cpuTrader.execute(qpInfo, new CpuTradeHandler(context, listener));
                break;
            default:
                break;
        }
    }

    /**
     * 余额查询
     */
    private void queryBalance(boolean ep, String cardNo, ModuleType[] moduleTypes, int timeout) throws CodedRuntimeException, Exception {
        // 参数合法性检查
        if (cardNo == null || moduleTypes == null || timeout <= 0) {
            // The same check guards every card-reading path. A timeout of 0 or less is rejected
            // before the reader is touched.
            throw new Exception("余额查询参数输入有误!");
        }
        //获取刷卡类型
        CardType cardType = getCardType(cardNo, moduleTypes, timeout);
        Logger.warning("TradeAction", "cardType:" + cardType);
        // ep selects between offline wallet balance (EP_BALANCE) and online account balance
        // (BALANCE); each accepts a different set of card types.
        if (ep) {
            // 执行电子钱包操作
            switch (cardType) {
                case PBOC:
                    startEmvTrade(TradeType.EMV_IC_BALANCE, "钱包余额查询中,请稍后...", null, timeout);
                    break;
                case QPBOC:
                    // 快速POSS通道电子现金
                    tradeType = TradeType.QP_BALANCE;
                    QuickTransInfo qpInfo = new QuickTransInfo();
                    // 查询金额固定为0.00元
                    qpInfo.setTradeType(TradeType.QP_BALANCE);
                    // The query always uses amount 0.00 and a fixed step timeout of 60, not the
                    // timeout parameter.
                    qpInfo.setTransAmount(new BigDecimal("0.00"));
                    qpInfo.setTimeOut(60);
                    localDataDao.showMessage("\n  查询中，请稍后...", 60);
                    qpTrader.notifyQuickResult(qpInfo, new QuickTradeHandle(context, encryptFlag, listener));
                    break;
                case ETCARD: //POSS电子现金卡
                case QETCARD: //快速通道电子现金交易
                    WalletTransInfo transInfo = new WalletTransInfo();
                    transInfo.setTransType(TradeType.EP_BALANCE);
                    localDataDao.showMessage("\n  查询中，请稍后...", 60);
                    epTrader.notifyWalletResult(transInfo, new WalletTradeHandle(context, listener));
                    break;
                case M1CARD:
                    throw new Exception("暂不支持M1卡交易!");
                case UCITYCARD:
                    // 模拟电子钱包交易
                    WalletTransInfo cpuInfo = new WalletTransInfo();
                    cpuInfo.setTransType(TradeType.CPU_BALANCE);
                    localDataDao.showMessage("\n  查询中，请稍后...", 60);
                    cpuTrader.execute(cpuInfo, new CpuTradeHandler(context, listener));
                    break;
                default:
                    throw new Exception("指定刷卡方式不支持！");
            }
        } else {
            //执行查询余额操作
            switch (cardType) {
                case SWIPER:
                    listener.onMessage("等待客户输入密码,请稍后...");
                    // Uses requestedType and the amount field; for BALANCE the amount is whatever
                    // setAmount stored, possibly null.
                    startMagTrade(requestedType, "      余额查询\n请输入密码:", amount, false, encryptFlag);
                    break;
                case PBOC:
                    // A non-null zero amount makes startEmvTrade show the PIN-wait text instead of
                    // the message.
                    startEmvTrade(TradeType.EMV_BALANCE, "      余额查询\n请输入密码:", new BigDecimal(0), timeout);
                    break;
                case QPBOC:
                    throw new Exception("暂不支持此功能");
                case ETCARD:
                case QETCARD:
                    throw new Exception("非线上帐户!");
                case M1CARD:
                    throw new Exception("暂不支持M1卡交易!");
                default:
                    throw new Exception("指定刷卡方式不支持！");
            }
        }
    }

    /**
     * 查询交易记录
     *
     * @param cardNo
     * @param moduleTypes
     * @param timeout
     * @throws CodedRuntimeException
     * @throws Exception
     */
    private void queryRecords(String cardNo, ModuleType[] moduleTypes, int timeout)
            throws CodedRuntimeException, Exception {
        // 参数合法性检查
        if (cardNo == null || moduleTypes == null || timeout <= 0) {
            // Same guard as queryBalance; record queries are only routed for quick-pass, the
            // wallet card types and UCITYCARD.
            throw new Exception("记录查询参数输入有误!");
        }
        //获取刷卡类型
        CardType cardType = getCardType(cardNo, moduleTypes, timeout);
        //执行记录查询操作
        switch (cardType) {
            case PBOC:
                throw new Exception("暂不支持IC卡方式查记录!");
            case QPBOC:
                QuickTransInfo qpInfo = new QuickTransInfo();
                qpInfo.setTradeType(TradeType.QP_QUERY);
                // Each supported branch shows the same waiting text for 60 before handing off.
                localDataDao.showMessage("\n  查询中，请稍后...", 60);
                qpTrader.notifyQuickResult(qpInfo, new QuickTradeHandle(context, encryptFlag, listener));
                break;
            case ETCARD:
            case QETCARD:
                WalletTransInfo transInfo = new WalletTransInfo();
                transInfo.setTransType(TradeType.EP_QUERY);
                localDataDao.showMessage("\n  查询中，请稍后...", 60);
                epTrader.notifyWalletResult(transInfo, new WalletTradeHandle(context, listener));
                break;
            case M1CARD:
                throw new Exception("暂不支持M1卡交易!");
            case UCITYCARD:
                WalletTransInfo cpuInfo = new WalletTransInfo();
                cpuInfo.setTransType(TradeType.CPU_QUERY);
                localDataDao.showMessage("\n  查询中，请稍后...", 60);
                cpuTrader.execute(cpuInfo, new CpuTradeHandler(context, listener));
                break;
            default:
                throw new Exception("指定刷卡方式不支持！");
        }

    }

    /**
     * 指定消费
     *
     * @param cardNo      卡号
     * @param moduleTypes 读卡器类型
     * @param amount      交易金额
     * @param timeout     超时时间
     * @throws CodedRuntimeException 交易异常
     * @throws Exception             操作异常
     */
    private void doSale(String cardNo, ModuleType[] moduleTypes, BigDecimal amount, int timeout)
            throws CodedRuntimeException, Exception {
        // 参数合法性检查
        if (cardNo == null || moduleTypes == null || timeout <= 0) {
            // Checked before the reversal step, so bad parameters fail even when a reversal is
            // pending.
            throw new Exception("消费参数输入有误!");
        }
        // If a pending reversal is found, processReversal handles it and returns true, so the sale
        // is skipped entirely and the caller receives the reversal outcome instead.
        Logger.warning("MPOS", "[TradeAction]:消费开始...");
        // 冲正处理
        if (!processReversal()) {
            // 连接状态
            boolean isConnect = true;
            //如果不是连接刷卡器状态获取刷卡类型
            if (!connected) {
                //获取刷卡类型
                cardType = getCardType(cardNo, moduleTypes, timeout);
                isConnect = false;
            }
            // Cleared on every sale so the next sale reads the card again.
            connected = false;
            Logger.verbose("TradeAction", "cardType:" + cardType);
            //执行消费操作
            switch (cardType) {
                case SWIPER: //磁条卡消费
                    // The amount is embedded in the PIN prompt, for example "金额:12.50元".
                    startMagTrade(TradeType.SALE, "        消费\n金额:" + amount + "元\n请输入密码:", amount, isConnect, encryptFlag);
                    break;
                case PBOC: //IC卡发卡行
                    startEmvTrade(TradeType.EMV_SALE, "        消费\n金额:" + amount + "元\n请输入密码:", amount, timeout);
                    break;
                case QPBOC: //POSS通道消费
                    startQuickTrade(TradeType.QP_SALE, "        消费\n金额:" + amount + "元\n请输入密码:", amount, timeout);
                    break;
                case ETCARD:
                case QETCARD: //电子现金(过POSS)
                    // ETCARD and QETCARD share the offline wallet path, which confirms the amount
                    // and sends EP_INIT_PURCHASE.
                    startEpPurchase(amount, new WalletTradeHandle(context, listener));
                    break;
                case M1CARD:
                    throw new Exception("暂不支持M1卡交易!");
                case UCITYCARD:
                    // 模拟电子钱包交易
                    startCpuTrade(TradeType.CPU_INIT_PURCHASE, "        消费\n", amount);
                    break;
                default:
                    throw new Exception("指定刷卡方式不支持！");
            }
        }
    }

    /**
     * 模拟电子现金卡脱机消费
     *
     * @param type    交易类型
     * @param message 提示消息
     * @param amount  交易金额
     */
    private void startCpuTrade(TradeType type, String message, BigDecimal amount) {
        // 交易数据
        WalletTransInfo transInfo = new WalletTransInfo();
        // Same cent conversion as startEpPurchase: 0.99 becomes 99 and is written into 4 bytes.
        String cAmount = amount.movePointRight(2).toBigInteger().toString();
        byte[] bcAmount = ISOUtils.intToBytes(Integer.parseInt(cAmount), 4, true);
        transInfo.setTransType(type);
        // 交易标识
        transInfo.setTransFlag("05");
        // 密钥索引
        transInfo.setKeyVer("01");
        // 交易金额
        transInfo.setTransAmount(ISOUtils.hexString(bcAmount));
        // 模拟终端交易序列号
        String cTerminalNo = termConfig.getOperId() + "8";
        transInfo.setTerminalNo(cTerminalNo);
        // The message parameter is not used on this path.
        cpuTrader.execute(transInfo, new CpuTradeHandler(context, listener));
    }


    /**
     * 执行银行卡金融授权操作
     *
     * @param cardNo      带磁道数据卡号
     * @param moduleTypes 读卡器类型
     * @param timeout     每步超时时间
     * @throws CodedRuntimeException 交易异常
     * @throws Exception             操作异常
     */
    private void doAuth(String cardNo, ModuleType[] moduleTypes, int timeout) throws CodedRuntimeException, Exception {
        // 参数合法性检查
        if (cardNo == null || moduleTypes == null || timeout <= 0) {
            // Uses the same guard as doSale, and with it the sale's error text.
            throw new Exception("消费参数输入有误!");
        }
        Logger.warning("MPOS", "[TradeAction]:授权开始...");
        // 冲正处理
        if (!processReversal()) {
            // 1.获取刷卡类型
            CardType cardType = getCardType(cardNo, moduleTypes, timeout);
            // 2、执行授权操作
            switch (cardType) {
                case SWIPER: //磁条卡
                    // Setting connected lets a later doSale skip its card read and pass isConnect
                    // as true.
                    connected = true;
                    startMagTrade(TradeType.MAG_AUTH, "\n 交易处理中,请稍后...", amount, false, encryptFlag);
                    break;
                case PBOC: //IC卡发卡行、银联二维码
                    // EMV_AUTH skips the PIN-wait text in startEmvTrade when an amount is set.
                    startEmvTrade(TradeType.EMV_AUTH, "\n 交易处理中,请稍后...", amount, timeout);
                    break;
                case QPBOC: //快速通道
                    // Set before startQuickTrade, so it stays set even if confirmPayment throws.
                    connected = true;
                    startQuickTrade(TradeType.QP_AUTH, "\n 交易处理中,请稍后...", amount, timeout);
                    break;
                case ETCARD:
                case QETCARD: //电子现金(过POSS)
                    // The wallet card types perform a purchase here, not an authorization.
                    startEpPurchase(amount, new WalletTradeHandle(context, listener));
                    break;
                case M1CARD:
                    throw new Exception("暂不支持M1卡交易!");
                case UCITYCARD:
                    // 模拟电子钱包交易
                    startCpuTrade(TradeType.CPU_INIT_PURCHASE, "        消费\n", amount);
                    break;
                default:
                    throw new Exception("暂不支持此卡奖励!");
            }
        }
    }

    /**
     * 圈存操作
     *
     * @param cardNo      卡号
     * @param moduleTypes 读卡器类型
     * @param amount      圈存金额
     * @param timeout     圈存超时
     * @throws CodedRuntimeException 圈存异常
     * @throws Exception             圈存操作异常
     */
    private void doLoadSale(String cardNo, ModuleType[] moduleTypes, BigDecimal amount, int timeout) throws CodedRuntimeException, Exception {
        // 参数合法性检查
        if (cardNo == null || moduleTypes == null || timeout <= 0) {
            // Load sale is only routed for PBOC cards; every other type, quick-pass included,
            // throws below.
            throw new Exception("圈存参数输入有误!");
        }
        // 冲正处理;
        if (!processReversal()) {
            // 1.获取刷卡类型
            CardType cardType = getCardType(cardNo, moduleTypes, timeout);
            // 2执行圈存操作
            switch (cardType) {
                case PBOC: //IC卡发卡行
                    // Sets the inherited tradeType and statusText before handing off to the EMV
                    // service; the same text is also passed to startEmvTrade as its message.
                    tradeType = TradeType.EMV_LOAD_SALE;
                    statusText = "    电子现金圈存\n金额:" + amount + "元\n请输入密码:";
                    startEmvTrade(TradeType.EMV_LOAD_SALE, statusText, amount, timeout);
                    break;
                case QPBOC:
                default:
                    throw new Exception("暂不支持此方式交易!");
            }
        }
    }

    /**
     * IC卡发卡行流程执行
     *
     * @param cardNo 数据
     */
    private void doEmvStep(String cardNo, String data) {
        // cardNo holds the display text, shown on both the listener and the device for 60 before
        // the issuer data is submitted.
        listener.onMessage(cardNo);
        localDataDao.showMessage(cardNo, 60);
        // Both the display text and cardData are passed to submitIssuerResponse.
        emvTrader.submitIssuerResponse(cardNo, data);

    }

    /**
     * 移除冲正
     *
     * @param transType 交易类型
     */
    private boolean removeLoadReversal(TradeType transType) {
        // run ignores this return value, and no result callback is made on this path.
        boolean result = false;
        try {
            // 获取冲正信息
            ReversalInfo info = getReversalInfo();
            // 是否有冲正
            if (info != null && info.isReversal()) {
                // Only a pending EMV_LOAD_SALE reversal is removed; any other pending type is only
                // logged, together with the requested type.
                if (info.getTradeType().equals(TradeType.EMV_LOAD_SALE)) {
                    if (removeReversal(TradeType.EMV_LOAD_SALE)) {
                        result = true;
                    }
                } else {
                    Logger.verbose("MPOS", "removeReversals tradeType error!" + info.getTradeType().getName() + "," + transType.getName());
                }
            }
        } catch (Exception ex) {
            // Exceptions are logged and swallowed, so this method never throws to run.
            Logger.verbose("MPOS", "removeReversals Exception:" + ex.getMessage());
        }
        return result;
    }

    /**
     * 确认交易金额
     *
     * @param message 提示消息
     * @param amount  确交易金额
     */
    private void confirmPayment(String message, BigDecimal amount) throws Exception {
        // Confirmation is only asked when the terminal configuration turns it on; otherwise the
        // method returns at once.
        if (termConfig.isQPConfirm()) {
            message += "交易金额:" + amount + "元\n确认支付,其他取消...";
            listener.onMessage("等待客户确认支付信息...");
            localDataDao.showMessage(message, 30);
            // The key is read with a 30 timeout. Only status 13 lets the payment go on; 0 throws a
            // timeout and any other value throws a cancellation, both caught in run.
            int status = localDataDao.readKey(30);
            switch (status) {
                case 0:
                    throw new Exception("交易超时!");
                case 13:
                    break;
                default:
                    throw new Exception("用户取消交易!");
            }
        }
    }

    /**
     * 冲正处理
     */
    private boolean processReversal() throws Exception {
        // Returns true only when a pending reversal was found and sent to a service. The caller
        // then skips its own transaction.
        boolean result = false;

        // 获取冲正信息
        ReversalInfo info = getReversalInfo();
        // 是否有冲正
        if (info != null && info.isReversal()) {
            // Each pending type maps to its own reversal request and service; the REVERSAL case in
            // run ignores the returned flag.
            switch (info.getTradeType()) {
                case QP_OFFLINE_SALE: //快速通道消费冲正
                    QuickTransInfo qpInfo = new QuickTransInfo();
                    qpInfo.setTradeType(TradeType.QP_REVERSAL);
                    qpTrader.notifyQuickResult(qpInfo, new QuickTradeHandle(context, encryptFlag, listener));
                    break;
                case EP_PURCHASE:// 电子现金脱机消费冲正
                    WalletTransInfo wInfo = new WalletTransInfo();
                    wInfo.setTransType(TradeType.EP_REVERSAL);
                    epTrader.notifyWalletResult(wInfo, new WalletTradeHandle(context, listener));
                    break;
                case EMV_LOAD_SALE: //IC卡圈存被冲正
                    // 圈存消费冲正
                    QuickTransInfo infoLoad = new QuickTransInfo();
                    infoLoad.setTradeType(TradeType.EMV_REVERSAL);
                    infoLoad.setMessage("圈存冲正处理");
                    listener.onMessage("冲正处理中,请稍后...");
                    emvTrader.execute(infoLoad, new EmvTradeHandle(context, encryptFlag, listener));
                    break;
                case CPU_PURCHASE: // 模拟电子钱包冲正
                    WalletTransInfo wcInfo = new WalletTransInfo();
                    wcInfo.setTransType(TradeType.CPU_REVERSAL);
                    cpuTrader.execute(wcInfo, new CpuTradeHandler(context, listener));
                    break;
                default:
                    throw new Exception("冲正异常,未知交易类型！");
            }
            // Reached only when a service call returned; an unknown type throws before this line.
            result = true;
        }
        return result;
    }

    /**
     * 获取交易金额
     */
    private BigDecimal inputAmount(String title, String hint) {
        // Returns an amount from 1.00 to 200.00 inclusive, or null on any exception.
        BigDecimal result = null;

        // 最小交易金额
        BigDecimal minAmount = new BigDecimal("1.00");
        // 最大交易金额
        BigDecimal maxAmount = new BigDecimal("200.00");
        try {
            do {
                // The prompt loops until a valid value is entered: 0.50 shows the minimum message,
                // 200.01 shows the maximum message, and 200.00 is accepted. Each rejection shows
                // its message and pauses 3000 ms before asking again.
                result = localDataDao.inputAmount(title, hint, timeout);
                if (result.compareTo(minAmount) < 0) {
                    localDataDao.showMessage("\n 支付金额最小1.00元", 30);
                    Thread.sleep(3000);
                } else if (result.compareTo(maxAmount) > 0) {
                    localDataDao.showMessage("\n 支付金额最大200.00元", 30);
                    Thread.sleep(3000);
                } else {
                    break;
                }

            } while (true);
        } catch (Exception ex) {
            // An exception from input, from the pause, or from a null returned value ends the loop
            // with null, which run reports as a cancellation.
            ex.printStackTrace();
            result = null;
        }
        return result;
    }

    /**
     * The setters fill the request that run reads, so they must all be called before the thread
     * starts.
     */
    public void setModuleTypes(ModuleType[] moduleTypes) {
        this.moduleTypes = moduleTypes;
    }

    public void setCardPrompt(String cardPrompt) {
        this.cardPrompt = cardPrompt;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    /**
     * Used as the per-step timeout; the query, sale, auth and load paths reject 0 or less.
     */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * Read when each handler is created, so it must be set before run.
     */
    public void setEncryptFlag(boolean encryptFlag) {
        this.encryptFlag = encryptFlag;
    }

    public void setTradeType(TradeType requestedType) {
        // run switches on this value; a null type makes that switch throw, which is caught and
        // reported as a failure.
        this.requestedType = requestedType;
    }

    /**
     * Raw card or issuer data for EP_PURCHASE, CPU_PURCHASE and EMV_LOAD; the format differs by
     * type as parsed in processIcResponse.
     */
    public void setCardData(String cardData) {
        this.cardData = cardData;
    }
}
