/*
 * Keeps the card reader's device manager and connection state in static fields shared by all
 * instances and subclasses. initDevice creates and initializes the manager over Bluetooth, connect
 * opens the link, and destroy drops it. isAlive and hasConnection read the resulting flags. The
 * connected flag is set by connect and setConnected. ConnectionCloseListener clears it on close
 * and reports through the stored connectListener.
 */
package com.galvevik.base;

import android.content.Context;

import com.newland.me.ConnUtils;
import com.newland.me.DeviceManager;
import com.newland.mtype.DeviceRTException;
import com.newland.mtype.ModuleType;
import com.newland.mtype.event.AbstractProcessDeviceEvent;
import com.newland.mtype.module.common.lcd.LCD;
import com.newland.mtypex.bluetooth.BlueToothV100ConnParams;
import com.galvevik.util.Logger;
import com.galvevik.wallet.listener.TradeListener;

import lombok.SneakyThrows;

/**
 * 基础设备
 */
public class BaseDevice {

    /**
     * Static but assigned by the constructor, so initDevice uses the context of the most recently
     * constructed instance.
     */
    private static Context appContext;//上下文环境
    static final String tag = BaseDevice.class.getSimpleName();
    protected static DeviceManager deviceManager = null;
    private static boolean initialized = false;
    static boolean connected = false;
    protected static int mainKeyIndex = 1;// 主密钥索引
    static ConnectResultCallback connectListener = null;// 连接回调
    private TradeListener view = null;// 带状态的界面操作接口
    private int timeout = 10000000;

    public BaseDevice(Context context, TradeListener view) {
        this.appContext = context;
        this.view = view;
    }

    /**
     * 初始化设备
     */
    protected static DeviceManager initDevice(String address) {
    	Logger.verbose(tag, "[BaseDevice]:init = " + address);
        BlueToothV100ConnParams blueToothV100ConnParams = new BlueToothV100ConnParams(address);
        deviceManager = ConnUtils.getDeviceManager();
        // Registers ConnectionCloseListener, which clears connected and notifies connectListener
        // when the link closes.
        deviceManager.init(appContext,
                "com.newland.me.ME3xDriver",
                blueToothV100ConnParams, new ConnectionCloseListener());
        initialized = true;
        Logger.debug(tag, "[DeviceManager]:init = " + initialized);
        return deviceManager;
    }

    /**
     * 清屏
     */
    protected static void clearScreen() {
        // Requires initDevice to have run; with deviceManager null this dereference throws.
        LCD standardModule = (LCD) deviceManager.getDevice().getStandardModule(ModuleType.COMMON_LCD);
        if (standardModule != null)
            standardModule.clearScreen(); //清屏
    }

    @SuppressWarnings("rawtypes")
    public AbstractProcessDeviceEvent checkEvent(AbstractProcessDeviceEvent event, int defaultExCode) {
        // Returns the event on success and null when the user cancelled. Otherwise it throws: code
        // -100 when no exception is attached, the attached RuntimeException as is, or code 2004
        // wrapping a checked one.
        if (!event.isSuccess()) {
            //operate fail
            if (!event.isUserCanceled()) {
                //not cancel,error occured
                if (event.getException() == null) {
                    throw new DeviceRTException(-100, "unknown exception!defaultExCode:" + defaultExCode);
                }
                //some real error occured
                if (event.getException() instanceof RuntimeException) {
                    throw (RuntimeException) event.getException();
                }
                throw new DeviceRTException(2004, "open card reader meet error!", event.getException());
            } else {
                //user cancel
                event = null;
            }
        }
        return event;
    }

    /**
     * 获取设备是否存活
     */
    public static boolean isAlive() {
        Logger.debug(tag, "[BaseDevice]:isAlive:" + initialized);
        return initialized;
    }

    /**
     * 销毁设备
     */
    public static void destroy() {
        initialized = false;
        Logger.debug(tag, "[BaseDevice]:destroy:" + initialized);
        if (deviceManager != null) {
            deviceManager.destroy();
            deviceManager = null;
        }
    }

    /**
     * 连接设备
     */
    @SneakyThrows
    public static void connect(ConnectResultCallback callback) {
        // Stored before the attempt, so ConnectionCloseListener reports later closes to the most
        // recent caller even when this connect fails.
        connectListener = callback;
        try {
        	if (deviceManager == null) {
        		throw new Exception("\u8bbe\u5907\u672a\u521d\u59cb\u5316!");
        	}
            Logger.debug(tag, "[BaseDevice]:connect...");
            deviceManager.connect();
            connected = true; //连接
        } catch (Exception e) {
            Logger.verbose(tag, "[BaseDevice]:connect exception:" + e.getMessage());
            // Any failure destroys the manager, so isAlive turns false and initDevice must run
            // again; @SneakyThrows lets the checked exception escape without a throws clause.
            destroy();
            throw new Exception("POS\u901a\u8baf\u5f02\u5e38,\u8bf7\u91cd\u542f\u540e\u518d\u8bd5\uff01");
        }
    }

    /**
     * 断开连接
     */
    public static void disconnect() {
        try {
            Logger.debug("MPOS", "[BaseDevice]:disconnect...");
            // Exceptions are ignored, including the one raised when deviceManager is null.
            deviceManager.disconnect();
        } catch (Exception e) {
        }
    }
    
    /**
     * 获取是否有连接
     */
    public static boolean hasConnection(){
    	// Returns false without a manager or device, whatever the connected flag holds.
    	if (deviceManager != null) {
    		if (deviceManager.getDevice() != null) {
            	return connected;
            }
    	}
    	return false;
    }
    
    /**
     * 设置是否连接
     */
    public static void setConnected(boolean connected) {
    	Logger.verbose(tag, "[BaseDevice]:setConnected = "+ connected);
        BaseDevice.connected = connected;
    }
}
