/*
 * Wraps the inherited access objects (bluetoothDao for discovery, localDataDao for the link,
 * display, keys and stored records, cardDetectDao for card detection) behind one set of device
 * management calls. Connection requests check the process lock and the current link. They then
 * start a ConnectAction, built with the current listener, on a new thread, so the call returns
 * before the attempt finishes. The inherited busy flag is cleared on construction, address
 * recording and disconnect, and it gates cancelProcess. Most display and storage wrappers log or
 * swallow exceptions, while connectDevice rethrows checked exceptions unchecked through
 * sneakyThrow.
 */
package com.galvevik.manage;

import android.content.Context;
import android.util.Log;

import com.galvevik.action.ConnectAction;
import com.galvevik.base.BaseDevice;
import com.galvevik.base.BaseMPos;
import com.galvevik.error.CodedRuntimeException;
import com.galvevik.wallet.listener.TradeListener;
import com.galvevik.util.Helpers;
import com.galvevik.util.Logger;

/**
 *	设备管理基类
 */
public class BaseManage extends BaseMPos {

	int sequence = 0;
	
	public BaseManage(Context context, TradeListener listener) {
		super(context, listener);
		busy = false;	//处理线程状态
    }
	
	/* (non-Javadoc)
	 * @see com.galvevik.base.BaseMPos#setListener(com.galvevik.wallet.listener.TradeListener)
	 */
	@Override
	public void setListener(TradeListener listener) {
		// Both the inherited field and the Bluetooth access object get the same listener, so both
		// report to one receiver.
		super.setListener(listener);
		// 给BluetoothDao 设置监听者
		bluetoothDao.setListener(listener);
	}
	
	/**
	 * 显示提示信息
	 * @param info
	 * @param time
	 */
	public void showMessage(String info, int time) {
		// A locked process makes this a silent no-op, but a missing listener is an error. When
		// connected, the display is first reinitialised, the same call clearScreen uses, before
		// the text is sent.
		if (Helpers.isProcessLocked(context)) return;
        if (listener == null) throw new CodedRuntimeException("未设置监听器!");
        if (isConnected())
        	localDataDao.initialize();
        localDataDao.showMessage(info, time);	//通过BluetoothDao 向设备发送提示信息
	}
	
	/**
	 * 搜索读卡器，结果由监听器的onData返回
	 * @param nameFilter 设备名称
	 * @param timeoutMillis 搜索时长
	 */
	public void searchDevices(String nameFilter, int timeoutMillis) {
		bluetoothDao.startSearch(nameFilter, timeoutMillis);
	}

	/**
	 * 停止搜索读卡器
	 */
	public void stopSearch() {
		bluetoothDao.stopSearch();
	}

	/**
	 * 初始化蓝牙模块
	 */
	public void initialize() {
		localDataDao.initialize();
	}
	
	public void disconnect() {
		// Nothing happens when localDataDao is null, and busy then stays as it was. Otherwise the
		// link is closed before local data is marked closed, and busy is reset.
		if (localDataDao != null) {
			// 关闭蓝牙连接
			localDataDao.closeConnection();
			// 设置本地数据为无连接状态
			localDataDao.close();
			busy = false;
		}
	}
	
	/**
	 * 记录待连接的蓝牙ID号
	 * @param bluetoothAddr
	 */
	public void connectTo(String bluetoothAddr) {
		//记录蓝牙ID号
		localDataDao.setDeviceAddress(bluetoothAddr);
		// Only the address is recorded here; no connection starts until startConnect or
		// connectDevice runs.
		busy = false;
	}
	
	/**
	 * 连接上次连接过的设备：
	 * 	1、连接前先判断进程是否已锁定，已锁定则直接返回
	 * 	2、未连接才尝试连接，已连接则记录日志
	 */
	public void startConnect() {
		// The attempt counter only feeds the debug log and wraps at 999999: a value of 999999 is
		// reset and logged as [0].
		if (connectErrCount == 999999) connectErrCount = 0;
		Log.d("connect", "[BaseManage]:["+(connectErrCount++)+"]...");
		if (Helpers.isProcessLocked(context)) {	//是否已锁定，是则直接返回
			Log.e("connect", "[BaseManage]:processingisLocked");
			return;
		} else if (localDataDao.isConnected()) {			//是否已连接，是则直接返回
			Log.e("connect", "[BaseManage]:isConnected");
			return;
		}
		Log.i("connect", "[BaseManage]:connect...");
		// The connection is made on a separate thread, so its outcome is not known when this
		// method returns.
		new Thread(new ConnectAction(context, listener)).start();
	}
	
	/**
	 * 根据设备ID连接设备：
	 * 	1、连接前先判断进程是否已锁定，已锁定则直接返回
	 * 	2、未传入ID号则报错；本地未记录ID号则使用传入ID号
	 * 	3、未连接才尝试连接，已连接则记录日志
	 * @param bluetoothAddr
	 */
	public void connectDevice(String bluetoothAddr) {
		// Checked exceptions raised inside, such as the empty-address Exception, leave through
		// sneakyThrow without being wrapped or declared.
		try {
		if (connectErrCount == 999999) connectErrCount = 0;
		Log.d("connect", "[BaseManage]:["+(connectErrCount++)+"]...");
		if (Helpers.isProcessLocked(context)) {	//是否已锁定，是则直接返回
			Log.e("connect", "[BaseManage]:processingisLocked");
			return;
		} else if (bluetoothAddr == null || bluetoothAddr.length() == 0) {
			Log.e("connect", "[BaseManage]:设备MAC地址为空！");
			throw new Exception("设备MAC地址为空！");
		}
		// The passed address is recorded only when BaseDevice.isAlive() is false; otherwise the
		// address already held is kept.
		if (!BaseDevice.isAlive()) {	//是否已记录ID号，否则使用传入ID号
			connectTo(bluetoothAddr);
		}
		if (localDataDao.isConnected()) {	//已连接则不能连接
			Log.e("connect", "[BaseManage]:isConnected");
			return;
		}
		Log.i("connect", "[BaseManage]:connect...");
		new Thread(new ConnectAction(context, listener)).start();
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * 断开蓝牙连接并返回通知：
	 * 	1、先判断本地数据是否连接，连接则断开蓝牙连接
	 * 	2、未连接或断开失败则返回连接状态信息给上层
	 */
	public void disconnectWithNotice() {
		try {
			// A successful close sends no state notice from here; only the not-connected and
			// failure paths call setConnectState with false.
			if (localDataDao.isConnected())
				localDataDao.closeConnection();	//断开蓝牙连接
			else
				setConnectState(false, "已断开链接!");
		} catch (Exception e) {
			setConnectState(false, "断开链接失败!");
		}
	}
	
	/**
	 * 判断蓝牙是否连接
	 * @return
	 */
	public boolean isConnected() {
		boolean result = localDataDao.isConnected();
		Logger.debug("MPOS", "[BaseManage]:isConnected = "+result);
		return result;
	}
	
	/**
	 * 获取设备序列号
	 * @return
	 */
	public String getSerialNumber() {
		// Stays null when the device is not connected or when reading the device info throws.
		String result = null;
		try {
			if (localDataDao.isConnected())
				result = localDataDao.getDeviceInfo().getSN();
		} catch (Exception e) {
		}
		return result;
	}
	
	/**
	 * 在设备上显示屏幕信息
	 * @param info		显示信息
	 * @param time		显示时间
	 */
	public void showScreenText(String info, int time) {
		// Unlike showMessage, there is no lock or listener check, and failures are only logged.
		try {
			localDataDao.showMessage(info, time);
		} catch (Exception e) {
			Logger.verbose("BaseManage", "显示屏幕信息异常！"+e.getMessage()+","+info);
		}
	}
	
	/**
	 * 清屏
	 */
	public void clearScreen() {
		try {
			localDataDao.initialize();
		} catch (Exception e) {
			Logger.verbose("BaseManage", "清屏异常！"+e.getMessage());
		}
	}

	/**
	 * 读取一个按键
	 * @param timeoutSeconds
	 * @return
	 */
	public byte readKey(int timeoutSeconds){
		return localDataDao.readKey(timeoutSeconds);
	}

	/**
	 * 取消处理
	 */
	public void cancelProcess() {
		try {
			Logger.debug("MPOS", "[BaseManage]:cancel isProcessing:"+busy);
			// Card detection is cancelled only while busy is false; otherwise the call just logs.
			if (!busy)
				cardDetectDao.cancel();
		} catch (Exception e) {
			Logger.verbose("MPOS", "[BaseManage]:cancel Exception:"+e.getMessage());
		}
	}
	
	/**
	 * 获取缓存交易数
	 * @return
	 */
	public int getTransactionCount() throws Exception {
		return localDataDao.getCount();
	}
	
	/**
	 * 缓存交易
	 * @param params
	 * @return
	 */
	public int addTransaction(Object params){
		try {
			return localDataDao.saveObject(params);
		} catch (Exception e) {
			Logger.debug("BaseManage", "addTransException:"+e.getMessage());
		}
		// -1 signals that saveObject threw; any other value comes straight from saveObject.
		return -1;
	}
	
	/**
	 * 本地存储数据
	 * @param key 存储键值
	 * @param value 存储值
	 */
	public void putData(int key, Object value) throws Exception {
		localDataDao.updateObject(key, value);
	}
	
	/**
	 * 获取本地存储数据
	 * @param key
	 * @return
	 */
	public Object getData(int key, Class type) throws Exception {
		return localDataDao.loadObject(key, type);
	}
	
	/**
	 * 重置设备
	 */
	public void resetDevice() throws Exception {
		localDataDao.flush();
	}

	/**
	 * 不声明受检异常直接抛出
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// Generic erasure makes the cast unchecked, so any Throwable, checked or not, is rethrown
		// as is. The RuntimeException return type only lets callers write throw sneakyThrow(e).
		throw (T) thrown;
	}
	
}
