/*
 * Keeps the static state shared by every instance of a card-reading terminal: the data-access
 * objects, the terminal configuration, the cached reversal record, the connection state and the
 * results of card detection. Terminal configuration is written to both the local data store and
 * app preferences; getTermConfig picks whichever copy has the greater traceId. A connection result
 * goes from setConnectState through onConnectEnd to listener.onStatus. Card detection starts in
 * getCardType, which asks cardDetectDao which module reacted. For a contact card it then powers
 * the card and selects a file; for a contactless card it searches for the card and probes files,
 * and maps the answers onto a CardType.
 */
package com.galvevik.base;

import android.content.Context;

import com.galvevik.dao.PaymentDao;
import com.galvevik.dao.PinDao;
import com.galvevik.dao.CardDao;
import com.galvevik.dao.CommandDao;
import com.galvevik.dao.ReaderSearcher;
import com.galvevik.dao.TerminalDao;
import com.galvevik.dao.impl.BluetoothDaoImpl;
import com.galvevik.dao.impl.CardDaoImpl;
import com.galvevik.dao.impl.CommandDaoImpl;
import com.galvevik.dao.impl.DeviceDaoImpl;
import com.galvevik.dao.impl.PinDaoImpl;
import com.galvevik.dao.impl.SwiperDaoImpl;
import com.galvevik.emv.CpuTradeBase;
import com.galvevik.emv.EmvTradeHandle;
import com.galvevik.error.CodedRuntimeException;
import com.galvevik.model.CardType;
import com.galvevik.model.ConnectInfo;
import com.galvevik.model.CurrentTrade;
import com.galvevik.model.QuickTransInfo;
import com.galvevik.model.Response;
import com.galvevik.model.ReversalInfo;
import com.galvevik.model.TermConfig;
import com.galvevik.model.TradeResult;
import com.galvevik.model.TradeType;
import com.galvevik.model.WalletCardInfo;
import com.galvevik.util.Helpers;
import com.galvevik.util.Logger;
import com.galvevik.wallet.listener.TradeListener;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.iccard.ICCardSlot;
import com.newland.mtype.module.common.iccard.ICCardType;
import com.newland.mtype.module.common.quickpass.QPCardType;
import com.newland.mtype.module.common.quickpass.QPResult;
import com.newland.mtype.util.ISOUtils;

import java.io.IOException;

/**
 * BaseMPos: 硬件相关基础类<br>
 * 终端配置、冲正信息、连接结果处理及寻卡相关公共方法
 */
public class BaseMPos {

    /************************** 全局信息 *****************************/
    protected static Context context; // 上下文
    /**
     * Static, so it is shared by all instances; the constructor and setListener overwrite it, and
     * onConnectEnd skips notification while it is null.
     */
    protected static TradeListener listener = null; // 交易监听
    protected static CpuTradeBase callback = null; // CPU回调
    /************************* 设备返回接口 *************************/
    public static TerminalDao localDataDao = null; // 数据存取DAO
    /**
     * The DAOs below are static and created by the first constructor call only, so later instances
     * reuse them even when built with another context or listener.
     */
    protected static PaymentDao cardDetectDao = null; // 设备数据交互DAO
    protected static PinDao systemDao = null; // 设备系统DAO
    protected static CommandDao apduDao = null; // 自定义命令DAO
    protected static CardDao cardReaderDao = null; // 卡接口DAO
    protected static ReaderSearcher bluetoothDao = null; // BT接口DAO
    /************************* 持久数据 *****************************/
    protected static TermConfig termConfig = null; // 终端配置信息
    protected static TradeResult tradeResult = null; // 交易到服务器返回信息
    /**
     * Cached reversal record; removeReversal compares against this cache and does not re-read the
     * store.
     */
    private static ReversalInfo reversalInfo = null; // 冲正信息
    private static CurrentTrade currentTrade = null; // 交易信息
    /**
     * Created in the constructor; setConnectState dereferences it, so an instance must be
     * constructed before that static method is called.
     */
    private static ConnectInfo connectInfo = null; // 连接状态
    public static TradeType tradeType = null; // 交易类型
    /************************* 临时数据 *****************************/
    public static String statusText = null; // 命令执行状态信息
    public static String cardBalance = null; // 卡片余额
    public static String tradeAmount = null; // 交易金额
    protected static CardType cardType = null; // 交易卡类型
    /**
     * Instance field overwritten by each APDU probe in the detect methods; it holds the last card
     * answer.
     */
    protected Response response = new Response(); // 命令返回
    protected static QuickTransInfo quickTransInfo = null; // 快速交易信息
    /************************* 标志位 *****************************/
    protected static EmvTradeHandle eventHandler = null; // EMV事件处理器
    protected static boolean connected = false; // 是否已连接
    /**
     * Set to true only when a wallet or city-card probe succeeds; cleared at the start of each
     * detection and by powerOffCard.
     */
    protected static boolean etCardFlag = false; // 交通卡卡标志
    protected static String pendingData = null; // 挂起数据
    protected static boolean busy = false; // 高并发标志
    /**
     * onConnectEnd resets this to zero on a successful connection.
     */
    protected static int connectErrCount = 0; // 连接异常次数
    /**
     * Replaced with a fresh object on every detection, so data from a previous card does not carry
     * over.
     */
    protected static WalletCardInfo walletCardInfo = null; // 交通卡数据

    /**
     * 构造函数
     *
     * @param _context 上下文
     * @param _listener 交易结果监听
     */
    public BaseMPos(Context _context, TradeListener _listener) {
        // Both fields are static, so constructing any instance redirects callbacks for all
        // instances.
        context = _context;
        listener = _listener;

        // 1.初始化基础DAO
        localDataDao = new DeviceDaoImpl(context, listener);
        if (cardDetectDao == null) {
            cardDetectDao = new SwiperDaoImpl(context, listener);
        }
        if (systemDao == null) {
            systemDao = new PinDaoImpl(context, listener);
        }
        if (cardReaderDao == null) {
            cardReaderDao = new CardDaoImpl(context, listener);
        }
        if (apduDao == null) {
            apduDao = new CommandDaoImpl(context, listener);
        }
        if (tradeResult == null) {
            tradeResult = new TradeResult();
        }
        if (bluetoothDao == null) {
            // The Bluetooth DAO receives the listener only here; setListener below updates the
            // static field but does not pass the new listener to this DAO.
            bluetoothDao = new BluetoothDaoImpl(context);
            bluetoothDao.setListener(listener);
        }

        // 2.初始化存取信息类
        if (reversalInfo == null) {
            reversalInfo = new ReversalInfo();
        }
        if (connectInfo == null) {
            connectInfo = new ConnectInfo();
        }
    }
    /****************************************** 硬件公用 *********************************************/
    /**
     * 设置交易监听
     *
     * @param impl 交易结果回调
     */
    public void setListener(TradeListener impl) {
        Logger.warning("MPOS", "[BaseMPos]:setListener:" + impl.getClass());
        listener = impl;
    }

    /**
     * 设置设备配置
     *
     * @param termInfo 配置参数
     * @return 配置结果
     */
    public boolean setTermConfig(TermConfig termInfo) {
        // The preference copy is written even when the data store is not ready. An exception from
        // either write returns false, though the store may already hold the new value.
        boolean flag = false;
        try {
            Logger.warning("MPOS", "[BaseMPos]:setTermConfig:" + termInfo.toString());
            if (localDataDao.isReady()) {
                localDataDao.saveTermConfig(termInfo);
            }
            Helpers.saveObjToPref(context, "termConfig", termInfo);
            flag = true;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.verbose("MPOS", "[BaseMPos]:setTermConfig Exception:" + e.getMessage());
            flag = false;
        }
        return flag;
    }

    /**
     * 获取设备配置
     *
     * @return 终端配置信息
     */
    public TermConfig getTermConfig() {
        // The preference copy wins only when its traceId compares strictly greater than the
        // store's; on a tie the store copy is returned. If reading or comparing the preference
        // copy throws after the store read succeeded, the catch writes the store copy back to both
        // places through setTermConfig and returns it.
        TermConfig postTerm = null;
        TermConfig serverTerm = null;
        try {
            if (localDataDao.isReady()) {// 数据库可用
                serverTerm = localDataDao.getTermConfig();
                Logger.error("MPOS", "[BaseMPos]:getTermConfig " + serverTerm.toString());
                postTerm = (TermConfig) Helpers.getObjFromPref(context, "termConfig", TermConfig.class);
                if (postTerm.getTraceId().compareTo(serverTerm.getTraceId()) > 0) {
                    return postTerm;
                } else {
                    return serverTerm;
                }
            } else {// 数据库不可用
                // Without a ready store only the preference copy exists; if it is null, toString
                // throws, and the catch returns null because serverTerm is null.
                serverTerm = (TermConfig) Helpers.getObjFromPref(context, "termConfig", TermConfig.class);
                Logger.error("MPOS", "[BaseMPos]:getTermConfig_ " + serverTerm.toString());
                return serverTerm;
            }
        } catch (Exception e) {
            if (serverTerm != null) {
                setTermConfig(serverTerm);
                return serverTerm;
            } else {
                Logger.verbose("MPOS", "[BaseMPos]:getTermConfig Exception " + e.getMessage());
                return null;
            }
        }
    }

    /**
     * 刷新本地traceId
     *
     * @param termInfo 终端配置参数
     */
    public void refreshTraceId(TermConfig termInfo) {
        // The given object is changed in place and then saved to both the store and preferences by
        // setTermConfig.
        termInfo.setTraceId(Helpers.incrementSeq(termInfo.getTraceId()));// 内部流水号自动增长
        this.setTermConfig(termInfo);
    }

    /** ------------------------------------------R E V E R S A L-------------------------------------------**/
    /**
     * 保存冲正相关信息
     *
     * @param reversal 待存储的冲正
     * @return 是否存储成功
     */
    public boolean setReversalInfo(ReversalInfo reversal) {
        // The cache takes the new value before the save, so it holds that value even if the save
        // fails.
        reversalInfo = reversal;
        boolean flag = false;
        try {
            Logger.warning("MPOS", "[BaseMPos]:setReversalInfo: " + reversalInfo.toString());
            localDataDao.saveReversal(reversalInfo);
            flag = true;
        } catch (Exception e) {
            Logger.verbose("MPOS", "[BaseMPos]:getReversalInfo Exception: " + e.getMessage());
            flag = false;
        }
        return flag;
    }

    /**
     * 通用保存数据接口
     *
     * @param data 需要存储的数据
     * @return 存储是否成功
     */
    public boolean saveReversalData(Object data) {
        try {
            localDataDao.saveReversalRecord(data);
            return true;
        } catch (Exception e) {
            Logger.verbose("BaseMPos", "saveReversalData Exception: " + e.getMessage());
            return false;
        }
    }

    /**
     * 获取冲正信息
     *
     * @return 冲正信息
     */
    public ReversalInfo getReversalInfo() {
        try {
            // The cache is overwritten with whatever the store returns before it is logged; an
            // exception after that returns null but leaves the cache as assigned.
            reversalInfo = localDataDao.getReversalInfo();
            Logger.debug("MPOS", "[BaseMPos]:getReversalInfo: " + reversalInfo.toString());
            return reversalInfo;
        } catch (Exception e) {
            Logger.verbose("MPOS", "[BaseMPos]:getReversalInfoException: " + e.getMessage());
            return null;
        }
    }

    /**
     * 通用获取数据接口
     *
     * @param clazz 待获取数据的类
     * @return 获取到的数据
     */
    public Object getReversalData(Class clazz) {
        try {
            return localDataDao.loadReversalRecord(clazz);
        } catch (Exception e) {
            Logger.verbose("MPOS", "[BaseMPos]:getReversalDataException:" + e.getMessage());
            return null;
        }
    }

    /**
     * 删除冲正
     *
     * @param type 需要删除的交易类型
     * @return 删除结果
     */
    public boolean removeReversal(TradeType type) {
        // The record is not deleted. Its reversal flag is cleared and the record is saved back,
        // and only when the cached trade type equals the given type.
        boolean flag = false;
        if (reversalInfo.getTradeType().equals(type)) {
            reversalInfo.setReversalFlag(false);
            try {
                Logger.warning("MPOS", "[BaseMPos]:removeReversal:" + reversalInfo.toString());
                localDataDao.saveReversal(reversalInfo);
                flag = true;
            } catch (Exception e) {
                Logger.verbose("MPOS", "[BaseMPos]:removeReversal Exception:" + e.getMessage());
                flag = false;
            }
        } else {
            Logger.verbose("MPOS", "[BaseMPos]: removeReversal TradeType Error!");
            flag = false;
        }
        return flag;
    }

    /**
     * 设置当前交易信息
     *
     * @param _currentTrade 设置交易信息
     */
    public void setCurrentTrade(CurrentTrade _currentTrade) {
        currentTrade = _currentTrade;
    }

    /**
     * 获取当前交易信息
     *
     * @return 当前交易信息
     */
    public CurrentTrade getCurrentTrade() {
        return currentTrade;
    }

    /**
     * 获取软件连接状态
     *
     * @return 连接状态
     */
    public static ConnectInfo getConnectInfo() {
        return connectInfo;
    }

    /** ------------------------------------------连 接 结 果 -------------------------------------------**/

    /**
     * 设置连接
     *
     * @param flag 连接结果
     * @param errDesc 连接错误描述
     */
    public static void setConnectState(boolean flag, String errDesc) {
        // Alive flag and state are both set to the same flag before the listener is told.
        connectInfo.setAliveFlag(flag);
        connectInfo.setState(flag);
        connectInfo.setErrDesc(errDesc);
        onConnectEnd(flag, connectInfo);
    }

    /**
     * 连接结果处理
     *
     * @param flag 是否连接成功
     * @param connectInfo 连接信息
     */
    public static void onConnectEnd(boolean flag, ConnectInfo connectInfo) {
        // Processing is unlocked first, whatever the result and even when no listener is set.
        Helpers.unlockProcessing(context);
        Logger.verbose("MPOS", "ConnectAction:end.");
        Logger.error("MPOS", "[BaseMPos]:isConnected = " + flag);
        if (listener == null) {
            Logger.verbose("MPOS", "[BaseMPos]:onConnectEnd listener is null!");
        } else {
            // On success the listener gets the device id; on failure it gets the error description
            // passed to setConnectState.
            if (flag) {
                connectErrCount = 0;
                Logger.warning("MPOS", "[BaseMPos]:onConnectEnd: " + connectInfo.toString());
                listener.onStatus(true, connectInfo.getDeviceId());
            } else {
                Logger.verbose("MPOS", "[BaseMPos]:onConnectEnd: " + connectInfo.toString());
                listener.onStatus(false, connectInfo.getErrDesc());
            }
        }
    }
    /****************************************** 手机刷卡板 *********************************************/
    /**
     * -------------------------------C A R D D E T E C T-------------------------------
     * 开启一段时间的刷卡检测
     *
     * @param hint 输入框提示文字
     * @param types 需要读卡的类型(可以扫刷卡，IC卡和非接卡)
     * @param timeOutSecond 扫卡的超时时间
     * @return 卡片类型
     */
    protected CardType getCardType(String hint, ModuleType[] types, int timeOutSecond) {
        try {
            // Bad arguments raise a checked Exception, which the catch below rethrows unchanged
            // through sneakyThrow.
            if (hint == null || types == null || timeOutSecond <= 0) {
                throw new Exception("getCardType参数输入有误!");
            }
            // 1.保存需要界面显示的超时时长
            localDataDao.showMessage(hint, timeOutSecond);

            // 2.设置读卡种类、读卡超时时间和提示语
            ModuleType[] cardType = cardDetectDao.detectModules(types, hint, timeOutSecond);
            // A null result is reported as a cancelled trade.
            if (cardType == null) throw new CodedRuntimeException(" 交易已取消了!");

            // 3.根据读卡结果开始寻卡流程
            switch (cardType[0]) {
                case COMMON_SWIPER: // 刷条类卡
                    this.cardType = CardType.SWIPER;
                    break;
                case COMMON_ICCARD: // 接触式卡
                    // The same hex code is the file selected by the contact probe and the second
                    // file tried by the contactless probe.
                    String hexData = "BF07";
                    CardType ctype = detectContactCard(hexData);
                    this.cardType = ctype;
                    // Whatever detectContactCard returns other than ETCARD, including its answer
                    // after an IOException, is treated as PBOC.
                    switch (ctype) {
                        case ETCARD: // 接触式单电子钱包卡
                            this.cardType = CardType.ETCARD;
                            break;
                        default:
                            this.cardType = CardType.PBOC;
                            break;
                    }
                    break;
                case COMMON_NCCARD: // 非接触式卡
                    hexData = "BF07";
                    // Contactless results map ETCARD to QETCARD and keep M1CARD and UCITYCARD;
                    // every other result becomes QPBOC.
                    ctype = detectContactlessCard(hexData);
                    this.cardType = ctype;
                    switch (ctype) {
                        case ETCARD: // 非接触式单电子钱包卡
                            this.cardType = CardType.QETCARD;
                            break;
                        case M1CARD: // 非接触式M1卡
                            this.cardType = CardType.M1CARD;
                            break;
                        case UCITYCARD: // 非接触式城市卡
                            this.cardType = CardType.UCITYCARD;
                            break;
                        default:
                            this.cardType = CardType.QPBOC;
                            break;
                    }
                    break;
                default: // 未知卡片类型
                    throw new Exception("未知卡类型!");
            }
            return this.cardType;
        } catch (Exception e) {
            // Any exception, including the CodedRuntimeException thrown by the detect methods,
            // leaves this method as it is, without a checked-exception declaration.
            throw sneakyThrow(e);
        }
    }

    /**
     * 快速检测APP类型的非接触式IC卡
     *
     * @return 非接卡的应用信息
     */
    public QPResult searchQuickPassCard() {
        try {
            // Any exception during the search is swallowed as null, which detectContactlessCard
            // turns into a search-failure error.
            QPResult qpResult = cardReaderDao.powerOnQuickPass(QPCardType.ABM1CARD, 1200);
            if (qpResult != null) {
                return qpResult;
            } else {
                return null;
            }
        } catch (Exception e) {
            return null;
        }
    }

    /** 下电 **/
    public void powerOffCard() {
        // The flag is cleared before power-off, so callers see no wallet card from this point.
        etCardFlag = false;
        cardReaderDao.powerOffQuickPass(10);

    }

    /**
     * 检测接触式IC卡
     *
     * @param hexData 交通卡16进制代码
     * @return 卡片类型
     */
    public CardType detectContactCard(String hexData) {
        CardType type = null;
        etCardFlag = false;
        walletCardInfo = new WalletCardInfo();
        // A null power-on answer throws with codes 5 and 3001. This check is outside the try, so
        // the error reaches getCardType instead of falling back to QPBOC.
        if (cardReaderDao.powerOnIcCard(ICCardSlot.IC1,ICCardType.CPUCARD) == null){
            throw new CodedRuntimeException(5,3001,"IC卡上电失败!");
        }else{
            try {
                // A successful select leaves the card powered and marks it a wallet card; any
                // failure or exception powers it off and reports QPBOC.
                response = apduDao.selectFile(ISOUtils.hex2byte(hexData));
                if (response.isOkey()) {
                    etCardFlag = true;
                    type = CardType.ETCARD;
                } else {
                    type = CardType.QPBOC;
                    powerOffCard();
                }
            } catch (Exception e) {
                e.printStackTrace();
                type = CardType.QPBOC;
                powerOffCard();
            }
            return type;
        }
    }
    /**
     * 检测非接触式IC卡
     *
     * @param hexData UCITY:交通卡16进制代码
     * @return 卡片类型
     */
    public CardType detectContactlessCard(String hexData) {
        CardType type = null;
        etCardFlag = false;
        walletCardInfo = new WalletCardInfo();
        QPResult qpResult = searchQuickPassCard();
        if(qpResult == null){
            throw new CodedRuntimeException(5,3001,"寻卡失败!");
        }
        // The serial number is recorded before the type is decided, so it is kept even when the
        // result is M1CARD or QPBOC.
        walletCardInfo.setCardSerialNo(ISOUtils.hexString(qpResult.getCardSerialNo()));
        Logger.warning("BaseMPos","getCardSerialNo:"+walletCardInfo.getCardSerialNo());

        // Only types 0xA and 0xC are treated specially; 0xA is probed with file selects, and 0xC
        // maps straight to M1CARD with the card still powered.
        switch (qpResult.getQpCardType()) {
            case 0xA:
                try {
                    // goto cpu card
                    response = apduDao.selectFile(ISOUtils.hex2byte("3F00"));
                    if (response.isOkey()) {
                        // 先尝试交通卡
                        response = apduDao.selectFile(ISOUtils.hex2byte(hexData));
                        if (response.isOkey()) {
                            type = CardType.ETCARD;
                            etCardFlag = true;
                        } else {
                            // 再尝试城市卡
                            response = apduDao.readBinary(21);
                            if (response.isOkey()) {
                                type = CardType.UCITYCARD;
                                etCardFlag = true;
                            } else {
                                type = CardType.QPBOC;
                                powerOffCard();
                            }
                        }
                    } else {
                        type = CardType.QPBOC;
                        powerOffCard();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    type = CardType.QPBOC;
                    powerOffCard();
                }
                break;
            case 0xC:
                type = CardType.M1CARD;
                break;
            // Card types other than 0xA and 0xC, and an IOException in the 0xA branch, give QPBOC.
            default:
                type = CardType.QPBOC;
                break;
        }
        return type;
    }

    // 不声明受检异常而直接抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
