/*
 * Runs on a worker thread to connect the card reader. It checks Bluetooth, then checks whether the
 * shared device manager was initialized, then opens the connection and reads the serial number.
 * Each branch shown reports through onConnectEnd with ConnectInfo filled in. The connected mark is
 * set true only when a serial number is obtained.
 */
package com.galvevik.action;

import android.content.Context;

import com.galvevik.base.BaseDevice;
import com.galvevik.base.BaseMPos;
import com.galvevik.model.ConnectInfo;
import com.galvevik.util.Helpers;
import com.galvevik.util.Logger;
import com.galvevik.wallet.listener.TradeListener;

/**
 * 连接操作
 */
public class ConnectAction extends BaseMPos implements Runnable {

    private ConnectInfo connectInfo = null;
    /**
     * Cached serial number kept across runs of the same instance; once non-null, connectDevice
     * reuses it instead of querying the device.
     */
    private String deviceSn = null;

    public ConnectAction(Context context, TradeListener view) {
        super(context, view);
    }

    public void run() {
        try {
            Logger.verbose("MPOS", "ConnectAction:run...");
            Helpers.lockProcessing(context);
            connectInfo = getConnectInfo();
            if (BluetoothHelper.isEnabled()) {
                connectInfo.setEnabledBluetooth(true);
                // isAlive is true only between BaseDevice.initDevice and destroy, so a reader that
                // was never initialized fails here without any connection attempt.
                if (BaseDevice.isAlive()) {
                    connectInfo.setAliveFlag(true);
                    // Cleared before the attempt, so the mark reads false while connecting.
                    localDataDao.markConnected(false);
                    connectDevice();
                } else {
                    connectInfo.setAliveFlag(false);
                    connectInfo.setErrDesc("\u672a\u521d\u59cb\u5316\u8bbe\u5907\u7ba1\u7406\u5668");
                    onConnectEnd(false, connectInfo);
                }
            } else {
                connectInfo.setEnabledBluetooth(false);
                connectInfo.setErrDesc("\u84dd\u7259\u672a\u5f00\u542f");
                onConnectEnd(false, connectInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.verbose("MPOS", "[ConnectAction]:Exception=" + e);
            connectInfo.setState(false);
            connectInfo.setErrDesc(e.getMessage());
            onConnectEnd(false, connectInfo);
        }
    }

    /**
     * Assumes connectInfo has been set by run(); calling this directly before run() would
     * dereference null.
     */
    public void connectDevice() throws Exception {
        if (listener != null) {
            listener.onMessage("\u8fde\u63a5\u4e2d,\u8bf7\u7a0d\u540e...");
        }
        // The callback routes later connection results from the device side to this action's
        // setConnectState.
        localDataDao.openConnection(new ConnectActionCallback(this));
        String str;
        // Success is judged from isConnected after openConnection returns, not from the callback.
        if (localDataDao.isConnected()) {
            if (deviceSn != null) {
                str = "ConnectAction:end:\u672c\u5730\u8fde\u63a5\u6210\u529f[" + deviceSn + "]";
                Logger.debug("MPOS", str);
                connectInfo.setDeviceId(deviceSn);
                connectInfo.setErrDesc("\u8fde\u63a5\u6210\u529f!");
                localDataDao.markConnected(true);
                onConnectEnd(true, connectInfo);
            } else {
                deviceSn = localDataDao.getDeviceInfo().getSN();
                if (deviceSn != null) {
                	Logger.debug("MPOS", "ConnectAction:\u8fdc\u7aef\u8fde\u63a5\u6210\u529f[" + deviceSn + "]");
                    connectInfo.setDeviceId("" + deviceSn);
                    connectInfo.setErrDesc("\u8fde\u63a5\u6210\u529f!");
                    localDataDao.markConnected(true);
                    onConnectEnd(true, connectInfo);
                } else {
                	Logger.debug("ConnectAction", "\u8fdc\u7aef\u8fde\u63a5\u5931\u8d25[" + deviceSn + "]");
                    // deviceSn is null here, so the concatenation stores the text "null" as the
                    // device id.
                    connectInfo.setDeviceId("" + deviceSn);
                    connectInfo.setErrDesc("\u8fde\u63a5\u5931\u8d25!");
                    localDataDao.markConnected(false);
                    onConnectEnd(false, connectInfo);
                }
            }
        } else {
        	Logger.debug("ConnectAction", "\u8fde\u63a5\u5931\u8d25,\u8bf7\u91cd\u8bd5!");
            connectInfo.setErrDesc("\u8fde\u63a5\u5931\u8d25,\u8bf7\u91cd\u8bd5!");
            localDataDao.markConnected(false);
            onConnectEnd(false, connectInfo);
        }
    }
}
