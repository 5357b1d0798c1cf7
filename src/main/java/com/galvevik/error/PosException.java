/*
 * Checked exception with no members of its own apart from public static message texts for an
 * unknown trade type and for port and swipe failures.
 */
package com.galvevik.error;

public class PosException extends Exception {
	
	public static String UNKNOWN_TRADE_TYPE = "未知交易类型.";
	
	public static String PORT_NOT_INITIALIZED = "uninit port.";
	
	public static String PORT_CLOSE_FAILED = "close port failed.";
	
	public static String SWIPE_INIT_FAILED = "init swipe carder failed.";
	
	public static String SWIPE_READ_FAILED = "read swipe carder failed.";

}
