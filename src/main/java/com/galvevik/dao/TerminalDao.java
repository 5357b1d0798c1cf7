package com.galvevik.dao;

import com.galvevik.base.ConnectResultCallback;
import com.galvevik.model.ReversalInfo;
import com.galvevik.model.TermConfig;
import com.newland.mtype.DeviceInfo;

import java.math.BigDecimal;

/**
 * @描述: 常用的方法的定义
 */
public interface TerminalDao {
	/**
	 * 初始化,进行基本参数设置
	 */
	public void initialize();
	/**
	 * 以可读信息返回支持的设备信息
	 * @return
	 */
	public DeviceInfo getDeviceInfo() throws Exception;
	/**
	 * 重置安全模块状态
	 */
	public void resetState();
	/**
	 * 判断是否设备已经连接好
	 * @return 
	 */
	public boolean isReady();
	/**
	 *  是否已经连接
	 * @return
	 */
	public boolean isConnected();
	/**
	 * 清空操作的数据流
	 */
	public void flush() throws Exception;
	/**
	 * 关闭设备
	 */
	public void close();
	/**
	 * 持久化一个对象
	 * @param o 对象
	 * @return id
	 */
	public int saveObject(Object o) throws Exception;
	/**
	 * 根据id，类名取出保存到数据库的对象
	 * @param id 
	 * @param obj
	 * @return 对象
	 */
	public Object loadObject(int id, Class obj) throws Exception;
	/**
	 * 读取冲正记录
	 * @param obj
	 * @return obj
	 */
	public Object loadReversalRecord(Class obj) throws Exception;
	
	/**
	 * 在读卡器上输入金额
	 * @param title 标题
	 * @param hint 提示信息
	 * @param timeoutSeconds 超时秒数
	 */
	public BigDecimal inputAmount(String title, String hint, int timeoutSeconds) throws Exception;
	/**
	 * 对象中数量
	 * @return
	 */
	public int getCount() throws Exception;
	/**
	 * 蜂鸣
	 * @param msec 毫秒数
	 */
	public void beep(int msec);
	/**
	 * 根据对象id更新对象
	 * @param id
	 * @param obj
	 */
	public void updateObject(int id, Object obj) throws Exception;
	/**
	 * 保存冲正记录
	 * @param obj
	 */
	public void saveReversalRecord(Object obj) throws Exception;
	/**
	 * 断开连接
	 */
	public void closeConnection();
	
	/**
	 * 保存终端配置
	 * @param data
	 */
	public void saveTermConfig(TermConfig data);
	/**
	 * 获取终端配置
	 * @return
	 */
	public TermConfig getTermConfig();
	/**
	 * 连接设备
	 * @param data 连接结果回调
	 */
	public void openConnection(ConnectResultCallback data);
	/**
	 * 保存冲正信息
	 * @param data
	 */
	public void saveReversal(ReversalInfo data);
	/**
	 * 获取冲正信息
	 * @return
	 */
	public ReversalInfo getReversalInfo() throws Exception;
	/**
	 * 记录待连接的蓝牙地址
	 * @param address
	 */
	public void setDeviceAddress(String address);
	
	/**
	 * 在读卡器屏幕显示提示信息
	 * @param msg 提示信息
	 * @param seconds 显示秒数
	 */
	public void showMessage(String msg, int seconds) ;
	
	/**
	 * 设置是否已连接
	 * @param value
	 */
	public void markConnected(boolean value);

	/**
	 * 选择主密钥索引
	 * @param index
	 */
	public void setMainKeyIndex(int index);
	/**
	 * 读取按键
	 * @param timeoutSeconds 超时秒数
	 * @return 按键值
	 */
	public byte readKey(int timeoutSeconds);
	
}
