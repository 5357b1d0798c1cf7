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
	 * 取出某一类的第一个对象
	 * @param obj
	 * @return obj
	 */
	public Object loadFirstObject(Class obj) throws Exception;
	
	/**
	 * 金额计算
	 * @param operandA 左操作数
	 * @param operandB 右操作数
	 * @param precision 精度
	 */
	public BigDecimal computeAmount(String operandA, String operandB, int precision) throws Exception;
	/**
	 * 对象中数量
	 * @return
	 */
	public int getCount() throws Exception;
	/**
	 * 删除某个元素
	 * @param id
	 */
	public void deleteById(int id);
	/**
	 * 根据对象id更新对象
	 * @param id
	 * @param obj
	 */
	public void updateObject(int id, Object obj) throws Exception;
	/**
	 * 删除某个对象
	 * @param obj
	 */
	public void deleteObject(Object obj) throws Exception;
	/**
	 * 清空所有的对象和KEY
	 */
	public void clearAll();
	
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
	 * 保存交易数据
	 * @param data
	 */
	public void saveTransaction(ConnectResultCallback data);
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
	 * 通过Key值删除对象
	 * @param keyId
	 */
	public void deleteByKey(String keyId);
	
	/**
	 * 在读卡器屏幕显示提示信息
	 * @param key 提示信息
	 * @param value 显示秒数
	 */
	public void showMessage(String key, int value) ;
	
	/**
	 * 设置一个布尔标志
	 * @param value
	 */
	public void setFlag(boolean value);

	/**
	 * 选择主密钥索引
	 * @param mode
	 */
	public void setMode(int mode);
	/**
	 * 取出Byte值
	 * @param index
	 * @return
	 */
	public byte getByte(int index);
	
}
