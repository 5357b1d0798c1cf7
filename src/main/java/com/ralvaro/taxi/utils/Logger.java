/*
 * Static log methods taking a tag and a message; each returns at once without using them, so
 * nothing is output.
 */
package com.ralvaro.taxi.utils;

public class Logger {
	public static void logError(String tag, String string) {
		return;
	}
	
	public static void logDebug(String tag, String string) {
		return;
	}
	
	public static void logInfo(String tag, String string) {
		return;
	}
	
	public static void logVerbose(String tag, String string) {
		return;
	}
}
