/*
 * Lists the transaction kinds, each pairing a Chinese display label returned by getLabel with an
 * integer code from 0 to 7.
 */
package com.ralvaro.taxi.data;

public enum TransactionType {
	LOGIN("签到", 0),
	SALE("收款", 1),
	DEPOSIT("提现", 2),
	TRANSFER("转帐", 3),
	BALANCE("余额查询", 4),
	PAYMENT("缴费", 5),
	LOAD("电子现金圈存", 6),
	QUERY("交易查询", 7);

	private String label;
	private int code;
	
	TransactionType(String label, int code){
		this.label = label;
		this.code = code;
	}

	public String getLabel() {
		return label;
	}
}
