/*
 * Generates random identifiers: a random UUID's text form with its hyphens removed, which leaves
 * 32 hexadecimal characters.
 */
package com.ralvaro.taxi.utils;

import java.util.UUID;

public class IdGenerator {
    private static String releaseDate = "20131115";
    private static String defaultCode = "000";
	/**
	 * 生成去掉连字符的随机UUID字符串
	 * @return 随机id
	 */
	public static String generateId() {
		String builder = UUID.randomUUID().toString();
		builder = builder.replace("-", "");
		
		return builder;
	}
}
