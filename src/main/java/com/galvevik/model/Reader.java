/*
 * Serializable holder for the name and address of a card reader found by a search.
 */
package com.galvevik.model;

import java.io.Serializable;

/**
 * 搜索到的读卡器
 */
public class Reader implements Serializable {

	/**
	 * Fixed at 1 so serialized forms stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	public String name;
	public String address;

	public Reader(String name, String address) {
		this.name = name;
		this.address = address;
	}
}
