/*
 * Connects to the terminal and drives its buzzer, screen and keyboard, and stores objects in its
 * persistent memory. setDeviceAddress replaces the inherited deviceManager, and every other device
 * call goes through it. Objects are turned into JSON bytes by objToBytes and parsed back by
 * bytesToObj, then stored in one of two places: TLV device parameters (tag 0xff01 for TermConfig,
 * 0xff02 for ReversalInfo) or record files ("reversal", kept to one record, and "sysTrans", a
 * growing transaction log). Record file helpers look up the storage module again on each call.
 * inputAmount blocks on a DeviceEventWaiter until the keyboard reports a result, an error or a
 * timeout.
 */
package com.galvevik.dao.impl;

import android.content.Context;

import com.galvevik.base.BaseDevice;
import com.galvevik.base.ConnectResultCallback;
import com.galvevik.base.DeviceEventWaiter;
import com.galvevik.dao.TerminalDao;
import com.galvevik.error.CodedRuntimeException;
import com.galvevik.model.ReversalInfo;
import com.galvevik.model.TermConfig;
import com.galvevik.util.Helpers;
import com.galvevik.util.Logger;
import com.galvevik.wallet.listener.TradeListener;
import com.newland.mtype.DeviceInfo;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.buzzer.Buzzer;
import com.newland.mtype.module.common.keyboard.KeyBoard;
import com.newland.mtype.module.common.keyboard.KeyBoardReadingEvent;
import com.newland.mtype.module.common.lcd.DispType;
import com.newland.mtype.module.common.lcd.LCD;
import com.newland.mtype.module.common.lcd.menu.Menu;
import com.newland.mtype.module.common.storage.StorageResult;
import com.newland.mtype.tlv.TLVPackage;
import com.newland.mtype.util.ISOUtils;

import java.math.BigDecimal;
import java.util.concurrent.TimeUnit;

/**
 *
 * 设备管理类
 */
public class DeviceDaoImpl extends BaseDevice implements TerminalDao {

    private Menu menu = null;
    private final String itemCode1;
    private final String itemCode2;
    private final String itemCode3;
    private final String itemCode4;
    private final String itemCode5;
    private final String itemCode6;
    private final String itemCode7;

    public DeviceDaoImpl(Context context, TradeListener listener) {
        super(context, listener);
        itemCode1 = "00001";
        itemCode2 = "00002";
        itemCode3 = "00003";
        itemCode4 = "00004";
        itemCode5 = "00005";
        itemCode6 = "00006";
        itemCode7 = "00007";
    }

    @Override
    public void setDeviceAddress(String address) {
        // Builds a fresh manager for the given address; later getDevice calls go to that device.
        deviceManager = initDevice(address);
    }

    @Override
    public boolean isConnected() {
        // Delegates to isReady, so each check also writes a log line.
        return isReady();
    }

    @Override
    public void openConnection(ConnectResultCallback callBack) {
        connect(callBack);
    }

    @Override
    public void closeConnection() {
        disconnect();
    }

    @Override
    public boolean isReady() {
        boolean isConnectedState = hasConnection();
        Logger.warning("MPOS", "[DeviceDaoImpl]:isConnected = " + isConnectedState);
        return isConnectedState;
    }

    @Override
    public void markConnected(boolean connected) {
        Logger.warning("MPOS", "[DeviceDaoImpl]:setConnected = " + connected);
        setConnected(connected);
    }

    @Override
    public void setMainKeyIndex(int mode) {
        // Sets the inherited mainKeyIndex on this object. PinDaoImpl passes a field of the same
        // name when it loads working keys.
        mainKeyIndex = mode;
    }

    @Override
    public void close() {
        destroy();
    }

    @Override
    public DeviceInfo getDeviceInfo() throws Exception {
        Logger.debug("MPOS", "[DeviceDaoImpl]:getDeviceInfo...");
        DeviceInfo deviceInfo = deviceManager.getDevice().getDeviceInfo();
        // A missing DeviceInfo becomes a checked Exception instead of a null return.
        if (deviceInfo == null) {
            throw new Exception("设备序号：NULL");
        }
        return deviceInfo;
    }

    @Override
    public void resetState() {
        deviceManager.getDevice().reset();
    }

    @Override
    public void beep(int msec) {
        // Only a positive duration sounds the buzzer; zero or negative throws code 1005. The other
        // three buzzer arguments are fixed.
        if(msec>0)
            ((Buzzer) deviceManager.getDevice().getStandardModule(ModuleType.COMMON_BUZZER)).call(msec, 500, 75, 150);
        else
            throw new CodedRuntimeException(1005, "蜂鸣器输入参数必需大于0!");
    }

    @Override
    public void showMessage(String msg, int showtime) {
        // An empty message does nothing, and a null message throws on length().
        if (msg.length()>0) {
            // 可以调用COMMON_LCD获取显示部分功能模块
            LCD lcd = (LCD)deviceManager.getDevice().getStandardModule(ModuleType.COMMON_LCD);
            // Without an LCD module the message is dropped without error.
            if(lcd!=null){
                // 开背光
                lcd.enableBackgroundLight();
                // 清屏
                lcd.clearScreen();
                Logger.debug("DeviceDaoImpl", "msg:"+msg+",showtime:"+showtime);
                lcd.drawWithinTime(msg, showtime);
            }
        }
    }

    @Override
    public void initialize() {
        // 可以调用COMMON_LCD获取显示部分功能模块
        LCD lcd = (LCD) deviceManager.getDevice().getStandardModule(ModuleType.COMMON_LCD);
        // Clears the screen and turns the backlight off, which reverses the setup showMessage does
        // before drawing.
        if (lcd != null) {
            // 清屏
            lcd.clearScreen();
            // 关背光
            lcd.disableBackgroundLight();
        }
    }

    /**
     * Wraps data in a TLV package with tlvp as its only tag and writes it to the device
     * parameters.
     */
    public void setDeviceParam(int tlvp, byte[] data) {
        TLVPackage setting = ISOUtils.newTlvPackage();
        ISOUtils.hexdump(data);
        setting.append(tlvp, data);
        // 设置设备参数
        deviceManager.getDevice().setDeviceParams(setting);
    }

    /**
     * The parameter is requested with the full tag, but the value is looked up under the
     * normalized tag, so a request for 0xff01 reads the entry stored as 0x01.
     */
    public byte[] getDeviceParam(int tlvp) {
        // 返回结果为TLV格式数据,取出所需tag的值
        TLVPackage testGetSetting = deviceManager.getDevice().getDeviceParams(tlvp);
        ISOUtils.hexdump(testGetSetting.getValue(normalizeTag(tlvp)));
        return testGetSetting.getValue(normalizeTag(tlvp));
    }

    /**
     * 标准化tag处理：去掉高位的0xff前缀
     *
     * @return 返回标准化tag
     */
    private int normalizeTag(int tag) {

        // A 0xff prefix in the third byte leaves two bytes (0xff0102 becomes 0x0102). Otherwise a
        // 0xff in the second byte leaves one byte (0xff01 becomes 0x01). Other tags pass through
        // unchanged.
        if ((tag & 0xff0000) == 0xff0000) {
            tag = tag & 0xffff;
        } else if ((tag & 0xff00) == 0xff00) {
            tag = tag & 0xff;
        }
        return tag;
    }


    /**
     * Creates the named record file with the given limits. flush and getCount call it on
     * "sysTrans", and writeRecord calls it on its record file, always with a maximum data length
     * of 1024.
     */
    private boolean initializeRecord(String fileName, int maxDataLen,
                                      int dataPinLen, int cmdPinLen, int maxValidLen, int cmdTimeout) {
        // 文件交互功能接口类
        com.newland.mtype.module.common.storage.Storage storage = (com.newland.mtype.module.common.storage.Storage) deviceManager
                .getDevice().getStandardModule(ModuleType.COMMON_FILEIO);
        return storage.initializeRecord(fileName, maxDataLen, dataPinLen, cmdPinLen,
                maxValidLen, cmdTimeout);
    }

    private int fetchRecordCount(String fileName) {
        // 文件交互功能接口类
        com.newland.mtype.module.common.storage.Storage storage = (com.newland.mtype.module.common.storage.Storage) deviceManager
                .getDevice().getStandardModule(ModuleType.COMMON_FILEIO);
        return storage.fetchRecordCount(fileName);
    }

    private StorageResult addRecord(String fileName, byte[] data) {
        // 文件交互功能接口类
        com.newland.mtype.module.common.storage.Storage storage = (com.newland.mtype.module.common.storage.Storage) deviceManager
                .getDevice().getStandardModule(ModuleType.COMMON_FILEIO);
        return storage.addRecord(fileName, data);
    }

    private StorageResult updateRecord(String fileName, int recordNo,
                                        String startPos, String offset, byte[] data) {
        // 文件交互功能接口类
        com.newland.mtype.module.common.storage.Storage storage = (com.newland.mtype.module.common.storage.Storage) deviceManager
                .getDevice().getStandardModule(ModuleType.COMMON_FILEIO);
        return storage.updateRecord(fileName, recordNo, startPos, offset, data);
    }

    private byte[] fetchRecord(String fileName, int recordNo, String startPos,
                                String offset) {
        // 文件交互功能接口类
        com.newland.mtype.module.common.storage.Storage storage = (com.newland.mtype.module.common.storage.Storage) deviceManager
                .getDevice().getStandardModule(ModuleType.COMMON_FILEIO);
        return storage.fetchRecord(fileName, recordNo, startPos, offset);
    }

    /**
     * 写入记录：有记录则更新第一条，否则初始化文件后添加
     *
     * @param content
     */
    private void writeRecord(String recordName, byte[] content) throws Exception {
        // Null and content over 1024 bytes are rejected before any storage call. The 1024 matches
        // the maximum data length used when the file is created.
        if (content == null) {
            throw new Exception("wirte content is null!");
        }
        if (content.length > 1024) {
            throw new Exception("wirte content Exceeds the maximum length!");
        }

        // Every exception in this try, including the ones this block throws itself, goes to the
        // catch. The catch re-creates the file and adds content as its only record, and only a
        // failure there reaches the caller.
        try {
            //判断，有无记录，如果有则更新，否则添加
            int count = fetchRecordCount(recordName);
            // With existing records, record 1 is overwritten in place, so the file keeps holding a
            // single record.
            if (count > 0) {
                StorageResult result = updateRecord(recordName, 1, null, null, content);
                if (result.getResultCode() != 0)
                    throw new Exception(StorageResult.getResultDesc(result.getResultCode()));

            } else {

                // Logged at error level even on the normal first write, when the file has no
                // records yet.
                Logger.error("DeviceDaoImpl", "fetchRecordCountError(" + recordName + ")!" + count);

                //文件不存在，创建
                boolean initialized = initializeRecord(recordName, 1024, 10, 20, 110, 20);
                if (!initialized) {
                    throw new Exception("initializeRecordError(" + recordName + ")!");
                }

                StorageResult result = addRecord(recordName, content);
                if (result.getResultCode() != 0)
                    throw new Exception(StorageResult.getResultDesc(result.getResultCode()));

            }
        } catch (Exception e) {
            //读取或写入失败

            //重新初始化，记录文件为一条
            boolean initialized = initializeRecord(recordName, 1024, 10, 20, 110, 20);
            if (!initialized) {
                throw new Exception("initializeRecordError(" + recordName + ")!");
            }

            StorageResult result = addRecord(recordName, content);
            if (result.getResultCode() == 0) {
                Logger.error("DeviceDaoImpl", "wirte initialize and add record sucess !");

            } else {
                throw new Exception(StorageResult.getResultDesc(result.getResultCode()));
            }
        }

    }

    /**
     * 读取第一条记录
     *
     * @param recordName
     * @return
     */
    private byte[] readRecord(String recordName) throws Exception {
        // Null start and offset read the whole of record 1, the one writeRecord keeps.
        byte[] read = fetchRecord(recordName, 1, null, null);
        if (read == null) {
            throw new Exception("read is null");
        }
        return read;
    }

    @Override
    public void saveReversalRecord(Object entity) throws Exception {
        //冲正保存
        String recordName = "reversal";
        // The entity is stored as JSON in the single-record "reversal" file.
        writeRecord(recordName, objToBytes(entity));

    }

    @Override
    public Object loadReversalRecord(Class clazz) throws Exception {
        //读冲正实体
        String recordName = "reversal";
        byte[] object = readRecord(recordName);
        if (object == null) {
            throw new Exception("getObject is null");
        }
        return  bytesToObj(object,clazz);
    }

    @Override
    public void saveTermConfig(TermConfig termCfg) {
        //保存参数
        int tag = 0xff01;
        // TermConfig is stored as JSON bytes under device parameter tag 0xff01, replacing any
        // earlier value.
        setDeviceParam(tag, objToBytes(termCfg));
    }

    @Override
    public TermConfig getTermConfig() {
        //读取参数
        TermConfig termCfg = null;
        // Any failure is logged and swallowed: a missing parameter makes bytesToObj throw, and so
        // does invalid JSON. The code then falls through, so a first read on a fresh device stores
        // and returns a default TermConfig.
        try {
            int tag = 0xff01;
            byte[] deviceparam = getDeviceParam(tag);
            termCfg = (TermConfig) bytesToObj(deviceparam, TermConfig.class);

            if (termCfg != null) {
                return termCfg;
            }

        } catch (Exception e) {
            Logger.error("DeviceDaoImpl", "getTermConfig: " + e.getMessage());
        }
        //读取不到时保存并返回默认参数
        termCfg = new TermConfig();
        saveTermConfig(termCfg);
        return termCfg;
    }

    @Override
    public int getCount() throws Exception {
        //取当前文件的记录数
        int count = 0;
        try {
            // If counting throws, the file is created and counted again. A second failure
            // propagates to the caller.
            count = fetchRecordCount("sysTrans");
        } catch (Exception e) {
            boolean inittrans = initializeRecord("sysTrans", 1024, 10, 20, 110, 20);
            if (!inittrans) {
                throw new Exception("initializeTransError!");
            }
            count = fetchRecordCount("sysTrans");
        }

        return count;

    }

    @Override
    public int saveObject(Object entity) throws Exception {
        //添加新（交易）交易

        final String recordName = "sysTrans";
        int addTransObject = 0;

        try {
            // Returns the count taken before adding. With 3 existing records it returns 3, and
            // since writeRecord and readRecord number records from 1, the new record is number 4.
            addTransObject = getCount();

            byte[] objToBytes = objToBytes(entity);
            Logger.debug("DeviceDaoImpl", "addTransObject:\n" + ISOUtils.hexdump(objToBytes));

            StorageResult result = addRecord(recordName, objToBytes);
            if (result.getResultCode() != 0)
                throw new Exception(StorageResult.getResultDesc(result.getResultCode()));

        } catch (Exception e) {

            throw e;

        }

        //返回添加前的记录数
        return addTransObject;

    }

    @Override
    public void updateObject(int id, Object entity) throws Exception {

        //修改交易
        final String recordName = "sysTrans";

        try {
            byte[] objToBytes = objToBytes(entity);
            Logger.debug("DeviceDaoImpl", "updateTransObject:\n" + ISOUtils.hexdump(objToBytes));

            // The id is used directly as the record number in "sysTrans", replacing that record
            // whole.
            StorageResult result = updateRecord(recordName, id, null, null, objToBytes);
            if (result.getResultCode() != 0)
                throw new Exception(StorageResult.getResultDesc(result.getResultCode()));

        } catch (Exception e) {
            throw e;
        }

    }

    @Override
    public Object loadObject(int id, Class clazz) throws Exception {
        //取交易,按交易号

        final String recordName = "sysTrans";

        // Reads record id in full from "sysTrans" and parses it into clazz.
        byte[] record = fetchRecord(recordName, id, null, null);
        if (record == null) {
            throw new Exception("getTransObject is null");
        }

        Logger.debug("DeviceDaoImpl", "getTransObject:\n" + ISOUtils.hexdump(record));

        return bytesToObj(record,clazz);

    }

    @Override
    public void flush() throws Exception {
        //清空交易

        boolean inittrans = initializeRecord("sysTrans", 1024, 10, 20, 110, 20);
        if (!inittrans) {
            throw new Exception("initializeTransError!");
        }

    }


    @Override
    public void saveReversal(ReversalInfo reversal) {
        // Parameter tag 0xff02 holds the reversal info, separate from the "reversal" record file
        // used by saveReversalRecord.
        int tag = 0xff02;
        setDeviceParam(tag, objToBytes(reversal));
    }

    @Override
    public ReversalInfo getReversalInfo() throws Exception {
        //读冲正参数
        int tag = 0xff02;
        // Unlike getTermConfig there is no default on failure: a missing parameter makes
        // bytesToObj throw, and that reaches the caller. Only a null parse result is replaced with
        // a new ReversalInfo.
        byte[] deviceparam = getDeviceParam(tag);
        ReversalInfo info = (ReversalInfo) bytesToObj(deviceparam, ReversalInfo.class);

        if (info == null) {
            info = new ReversalInfo();
        }
        return info;
    }

    @Override
    public byte readKey(int timeoutSeconds) {
        // Returns -1 if the keyboard read throws, because the exception is swallowed. A timeout of
        // 0 becomes 30 seconds.
        byte key = -1;
        try {
            // 0表示使用默认超时30秒
            if(timeoutSeconds == 0) timeoutSeconds = 30;
            KeyBoard keyBoard = (KeyBoard) deviceManager.getDevice().getStandardModule(ModuleType.COMMON_KEYBOARD);
            key = keyBoard.read(timeoutSeconds, TimeUnit.SECONDS);
        } catch ( Exception e) {
        }
        return key;
    }

    private byte[] objToBytes(Object obj) {
        // getBytes uses the platform default charset, as does new String in bytesToObj, so both
        // directions use the same one.
        String convertToJson = Helpers.objToJson(obj);
        return convertToJson.getBytes();
    }

    private Object bytesToObj(byte[] deviceparam, Class clazz) throws Exception {
        // Null input throws. Any parse error is rethrown as a generic message, which drops the
        // original cause.
        if (deviceparam == null) {
            throw new Exception("bytesToObj input null!");
        }

        try {
            String convertToObject = new String(deviceparam);
            return Helpers.jsonToObj(convertToObject, clazz);
        } catch (Exception e) {
            throw new Exception("bytesToObj Exception!");
        }
    }

    /**
     *
     * 金额输入
     * @param timeoutSeconds 多少秒后超时
     * @return 输入的金额，无结果事件时返回null
     * @throws Exception
     */
    @Override
    public BigDecimal inputAmount(String title, String hint, int timeoutSeconds) throws Exception {

        // 可以调用COMMON_KEYBOARD获取键盘输入部分功能模块
        KeyBoard keyBoard = (KeyBoard) deviceManager
                .getDevice().getStandardModule(ModuleType.COMMON_KEYBOARD);
        // The waiter is passed to readAmt as its listener; waitForEvent then blocks this thread
        // until the keyboard delivers an event.
        DeviceEventWaiter waiter = new DeviceEventWaiter(this);
        // Amount input allows 1 to 12 digits.
        keyBoard.readAmt(DispType.NORMAL,
                title, hint, 1, 12, timeoutSeconds, TimeUnit.SECONDS, waiter);
        waiter.waitForEvent();// 等待事件(读取结果,错误，超时)
        // The inherited checkEvent is given the last event and the code 2006. A null result makes
        // the method return null instead of an amount.
        KeyBoardReadingEvent pressEvent = (KeyBoardReadingEvent) checkEvent((KeyBoardReadingEvent) waiter.lastEvent, 2006);
        if (pressEvent == null) return null;
        return (BigDecimal) pressEvent.getRslt();
    }
}
