package com.galvevik.dao;

import com.galvevik.model.Response;

/**
 * Card commands (APDUs) sent to the card in the reader; each returns the card's Response.
 */
public interface CommandDao {
	/**
	 * 读记录
	 * @param sfi 短文件标识
	 * @param recordNo 记录号
	 * @return Response
	 */
	public Response readRecord(int sfi, int recordNo);
	/**
	 * 更新记录
	 * @param sfi 短文件标识
	 * @param recordNo 记录号
	 * @param data 记录数据
	 * @return Response
	 */
	public Response updateRecord(int sfi, int recordNo, byte[] data);
	/**
	 * 校验个人密码
	 * @param pin
	 * @return Response
	 */
	public Response verifyPin(byte... pin);
	/**
	 * 初始化交易
	 * @param transType 交易类型
	 * @param walletType 钱包类型
	 * @return Response
	 */
	public Response initializeTransaction(int transType, int walletType, byte[] keyIndex, byte[] amount, byte[] terminalNo);
	
	/**
	 * 读二进制文件
	 * @param sfi 短文件标识
	 */
	public Response readBinary(int sfi);
	/**
	 * 按名称选择应用
	 * @param aid 应用名称（十六进制）
	 * @return
	 */
	public Response selectApplication(String aid);
	
	/**
	 * 读余额
	 */
	public Response getBalance(byte walletType);
	
	/**
	 * 取交易认证
	 */
	public Response getTransactionProof(byte transType, byte[] transCount);
	
	/**
	 * 消费初始化
	 */
	public Response initializeForPurchase(byte[] keyIndex, byte[] amount, byte[] terminalNo);
	
	/**
	 * 消费
	 */
	public Response debitForPurchase(byte[] termTraceNo, byte[] transDate, byte[] transTime, byte[] mac1);
	
	/**
	 * 按文件标识选择文件
	 * @param fileId
	 * @return
	 */
	public Response selectFile(byte... fileId);
	/**
	 * 按名称选择应用
	 * @param aid
	 * @return
	 */
	public Response selectApplication(byte... aid);
	
	/**
	 * 读电子钱包余额
	 */
	public Response getBalance();
	
	/**
	 * 取数据
	 * @param tag 标签
	 */
	public Response getData(short tag);
}
