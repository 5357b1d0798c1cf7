/*
 * Installs the PIN, MAC and track work keys on a connected reader from one 88-character string. It
 * does so only after checking the string's length and that the device returns a serial number.
 * Processing is locked on entry, and each path through run ends in notifyResult, which unlocks it
 * and reports the outcome to the view.
 */
package com.galvevik.action;

import android.content.Context;

import com.galvevik.base.BaseMPos;
import com.galvevik.error.CodedRuntimeException;
import com.galvevik.util.Helpers;
import com.galvevik.util.Logger;
import com.galvevik.wallet.listener.TradeListener;

/**
 * 加载工作密钥
 */
public class LoadKeyAction extends BaseMPos implements Runnable {
    private TradeListener view = null;
    private String keyData;

    public LoadKeyAction(Context context, String keyData, TradeListener view) {
        super(context, view);
        this.keyData = keyData;
        this.view = view;
    }

    public void run() {
        Helpers.lockProcessing(context);
        if ((keyData == null) || (keyData.equals(""))) {
            notifyResult(false, "\u8f93\u5165\u5bc6\u94a5\u503c\u4e3a\u7a7a!");
            return;
        }
        if (keyData.length() != 88) {
            notifyResult(false, "\u8f93\u5165\u5bc6\u94a5\u503c\u957f\u5ea6\u6709\u8bef!");
            return;
        }
        if (!localDataDao.isConnected()) {
            notifyResult(false, "POS\u672a\u8fde\u63a5\u4e0a!");
        } else {
            try {
                if (!localDataDao.isConnected()) {
                    notifyResult(false, "POS\u672a\u8fde\u63a5\uff01");
                } else if (localDataDao.getDeviceInfo().getSN() == null) {
                    notifyResult(false, "POS\u901a\u8baf\u5f02\u5e38,\u8bf7\u91cd\u542f\u540e\u518d\u8bd5\uff01");
                } else {
                    view.onMessage("\u5904\u7406\u4e2d,\u8bf7\u7a0d\u540e...");
                    // 密钥串：每段密钥后跟 8 位校验值
                    systemDao.loadPinKey(keyData.substring(0, 16), keyData.substring(16, 24));
                    systemDao.loadMacKey(keyData.substring(24, 40), keyData.substring(40, 48));
                    systemDao.loadTrackKey(keyData.substring(48, 80), keyData.substring(80, 88));
                    // Recorded only after all three loads return; an exception in any load skips
                    // it.
                    localDataDao.setMainKeyIndex(1);
                    notifyResult(true, "\u5de5\u4f5c\u5bc6\u94a5\u5b89\u88c5\u6210\u529f!");
                }
            } catch (CodedRuntimeException codedException) {
                Logger.verbose("MPOS", "LoadKeyAction:Exception = " + codedException.getMessage());
                notifyResult(false, codedException.getMessage());
            } catch (Exception e) {
                Logger.verbose("MPOS", "LoadKeyAction:Exception_ = " + e.getMessage());
                if (localDataDao.isConnected()) {
                    localDataDao.closeConnection();
                }
                notifyResult(false, "\u8bf7\u91cdPOS\u91cd\u8bd5!");
            }
        }
    }

    /**
     * Releases the processing lock taken at the start of run before reporting to the view.
     */
    private void notifyResult(boolean state, String msg) {
        Helpers.unlockProcessing(context);
        view.onFinished(state, msg);
    }
}
