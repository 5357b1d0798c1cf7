package com.galvevik.dao;

import com.galvevik.model.Response;

/**
 * Overloads that send a device command and return its Response. They differ only in how the
 * command bytes are given.
 */
public interface CommandDao {
	/**
	 * 读记录
	 * @param cla 短文件标识
	 * @param ins 记录号
	 * @return Response
	 */
	public Response readRecord(int cla, int ins);
	/**
	 * 带参数上传
	 * @param cla
	 * @param ins
	 * @param command
	 * @return Response
	 */
	public Response request(int cla, int ins, byte[] command);
	/**
	 * 校验个人密码
	 * @param command
	 * @return Response
	 */
	public Response verifyPin(byte... command);
	/**
	 * 带参数上传
	 * @param cla
	 * @param ins
	 * @param command
	 * @return Response
	 */
	public Response request(int cla, int ins, byte[] atr, byte[] command, byte[] extra);
	
	/**
	 * Sends a command chosen by its numeric code.
	 */
	public Response requestByCode(int command);
	/**
	 * 
	 * @param command
	 * @return
	 */
	public Response request(String command);
	
	public Response request(byte command);
	
	public Response request(byte cmdGroupCode,byte[] data);
	
	/**
	 * The parts are sent in the order given.
	 */
	public Response request(byte[] part1,byte[] part2,byte[] part3);
	
	public Response request(byte[] part1,byte[] part2,byte[] part3,byte[] part4);
	
	/**
	 * 发送字节
	 * @param command
	 * @return
	 */
	public Response sendBytes(byte... command);
	/**
	 * 按名称选择应用
	 * @param bs
	 * @return
	 */
	public Response selectApplication(byte... bs);
	
	/**
	 * Returns the Response from the most recent request.
	 */
	public Response getLastResponse();
	
	/**
	 * Sends a command chosen by a short code instead of raw bytes.
	 */
	public Response request(short virtualCmdCode);
}
