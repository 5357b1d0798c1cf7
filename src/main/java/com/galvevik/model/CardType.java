/*
 * Lists the card kinds the app handles, each paired with a Chinese display label that getName
 * returns.
 */
package com.galvevik.model;

/**
 * 卡类型
 */
public enum CardType {
	SWIPER("磁条卡"),
	PBOC("IC卡"),
	QPBOC("非接IC卡"),
	ETCARD("电子钱包卡"),
	QETCARD("非接电子钱包卡"),
	M1CARD("M1卡"),
	UCITYCARD("城市卡"),
	CPUCARD("CPU卡"),
	ACARD("A卡"),
	ABM1CARD("AB/M1卡");

	private final String name;

	CardType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
