/*
 * Defines a fixed set of transaction kinds, each carrying a display name and an integer code, and
 * turns a stored or received code back into its constant. Each constant's code equals its position
 * in the declaration, so index and ordinal() agree for every constant. getTradeType is the only
 * reverse lookup, keyed on the integer code. Because the enum constants are process-wide
 * singletons, the public setters change that shared state for every user of the constant.
 */
package com.galvevik.model;

/**
 * Codes run from 0 to 39 without gaps, in declaration order. A new constant needs both the next
 * code here and a matching case in getTradeType.
 */
public enum TradeType {
	PAY("\u652f\u4ed8", 0),//付款
	BALANCE("\u4f59\u989d\u67e5\u8be2", 1),//余额查询
	SALE("\u6d88\u8d39", 2),//消费
	VOID("\u6d88\u8d39\u64a4\u9500", 3),//消费撤销
	REFUND("\u9000\u8d27", 4),//退货
	QUERY("\u67e5\u8be2", 5),//查询
	EMV_SALE("EMV\u6d88\u8d39", 6),
	QP_OFFLINE_SALE("\u7535\u5b50\u73b0\u91d1\u79bb\u7ebf\u6d88\u8d39", 7),
	QP_ONLINE_SALE("\u7535\u5b50\u73b0\u91d1\u8054\u673a\u6d88\u8d39", 8),
	QP_BALANCE("\u7535\u5b50\u73b0\u91d1\u4f59\u989d", 9),
	QP_QUERY("\u5361\u7247\u4ea4\u6613\u67e5\u8be2", 10),
	
	/**
	 * Several name strings repeat across constants, for example EP_INIT_LOAD and EP_LOAD, or
	 * EP_PURCHASE and CPU_PURCHASE, so a name cannot identify a single constant.
	 */
	EP_INIT_PURCHASE("\u7535\u5b50\u94b1\u5305\u6d88\u8d39\u521d\u59cb\u5316", 11),
	EP_PURCHASE("\u7535\u5b50\u94b1\u5305\u6d88\u8d39", 12),
	EP_INIT_LOAD("\u7535\u5b50\u94b1\u5305\u5708\u5b58", 13),
	EP_LOAD("\u7535\u5b50\u94b1\u5305\u5708\u5b58", 14),
	EP_INIT_UNLOAD("\u7535\u5b50\u94b1\u5305\u5708\u63d0", 15),
	EP_UNLOAD("\u7535\u5b50\u94b1\u5305\u5708\u63d0", 16),
	EP_BALANCE("\u7535\u5b50\u94b1\u5305\u4f59\u989d", 17),
	EP_QUERY("\u5361\u7247\u4ea4\u6613\u67e5\u8be2", 18),
	EP_REVERSAL("\u51b2\u6b63\u4ea4\u6613", 19),
	QP_SALE("\u95ea\u4ed8\u652f\u4ed8", 20),
	QP_REVERSAL("\u95ea\u4ed8\u51b2\u6b63", 21),
	QP_LOAD_REQUEST("\u7535\u5b50\u73b0\u91d1\u5708\u5b58\u8bf7\u6c42", 22),
	EMV_LOAD("\u7535\u5b50\u73b0\u91d1\u5708\u5b58\u5b8c\u6210", 23),
	EMV_LOAD_SALE("\u7535\u5b50\u73b0\u91d1\u5708\u5b58\u6263\u6b3e", 24),
	LOAD("\u5708\u5b58", 25),
	
	/**
	 * EMV_REVERSAL and REVERSAL carry the same name string and differ only in their codes 26 and
	 * 27.
	 */
	EMV_REVERSAL("\u5708\u5b58\u51b2\u6b63", 26),
	REVERSAL("\u5708\u5b58\u51b2\u6b63", 27),
	EMV_LOAD_VOID("\u5708\u5b58\u64a4\u9500", 28),
	AUTH("\u6388\u6743", 29),
	EMV_AUTH("EMV\u5728\u7ebf\u6388\u6743", 30),
	
	MAG_AUTH("\u78c1\u5361\u5728\u7ebf\u6388\u6743", 31),
	QP_AUTH("\u975e\u63a5\u5728\u7ebf\u6388\u6743", 32),
	EMV_BALANCE("EMV\u4f59\u989d\u67e5\u8be2", 33),
	EMV_IC_BALANCE("EMV\u4f59\u989d\u67e5\u8be2", 34),
	CPU_INIT_PURCHASE("\u7535\u5b50\u94b1\u5305\u6d88\u8d39\u521d\u59cb\u5316", 35),
	CPU_PURCHASE("\u7535\u5b50\u94b1\u5305\u6d88\u8d39", 36),
	CPU_BALANCE("\u7535\u5b50\u94b1\u5305\u4f59\u989d", 37),
	CPU_QUERY("\u7535\u5b50\u94b1\u5305\u4f59\u989d", 38),
	CPU_REVERSAL("\u51b2\u6b63\u4ea4\u6613", 39);
	
	
	
	/**
	 * Maps a code to its constant with an explicit switch rather than values()[type], so an
	 * out-of-range code gives null instead of an ArrayIndexOutOfBoundsException. For example,
	 * getTradeType(7) gives QP_OFFLINE_SALE, and getTradeType(40) or getTradeType(-1) gives null.
	 */
	public static TradeType getTradeType(int type){
		// Stays null when no case matches, so callers must handle a null result for unknown codes.
		TradeType ret = null;
		switch (type) {
		case 0:
			ret = TradeType.PAY;
			break;
		case 1:
			ret = TradeType.BALANCE;
			break;
		case 2:
			ret = TradeType.SALE;
			break;
		case 3:
			ret = TradeType.VOID;
			break;
		case 4:
			ret = TradeType.REFUND;
			break;
		case 5:
			ret = TradeType.QUERY;
			break;
		case 6:
			ret = TradeType.EMV_SALE;
			break;
		case 7:
			ret = TradeType.QP_OFFLINE_SALE;
			break;
		case 8:
			ret = TradeType.QP_ONLINE_SALE;
			break;
		case 9:
			ret = TradeType.QP_BALANCE;
			break;
		case 10:
			ret = TradeType.QP_QUERY;
			break;
		case 11:
			ret = TradeType.EP_INIT_PURCHASE;
			break;
		case 12:
			ret = TradeType.EP_PURCHASE;
			break;
		case 13:
			ret = TradeType.EP_INIT_LOAD;
			break;
		case 14:
			ret = TradeType.EP_LOAD;
			break;
		case 15:
			ret = TradeType.EP_INIT_UNLOAD;
			break;
		case 16:
			ret = TradeType.EP_UNLOAD;
			break;
		case 17:
			ret = TradeType.EP_BALANCE;
			break;
		case 18:
			ret = TradeType.EP_QUERY;
			break;
		case 19:
			ret = TradeType.EP_REVERSAL;
			break;
		case 20:
			ret = TradeType.QP_SALE;
			break;
		case 21:
			ret = TradeType.QP_REVERSAL;
			break;
		case 22:
			ret = TradeType.QP_LOAD_REQUEST;
			break;
		case 23:
			ret = TradeType.EMV_LOAD;
			break;
		case 24:
			ret = TradeType.EMV_LOAD_SALE;
			break;
		case 25:
			ret = TradeType.LOAD;
			break;
		case 26:
			ret = TradeType.EMV_REVERSAL;
			break;
		case 27:
			ret = TradeType.REVERSAL;
			break;
		case 28:
			ret = TradeType.EMV_LOAD_VOID;
			break;
		case 29:
			ret = TradeType.AUTH;
			break;
		case 30:
			ret = TradeType.EMV_AUTH;
			break;
		case 31:
			ret = TradeType.MAG_AUTH;
			break;
		case 32:
			ret = TradeType.QP_AUTH;
			break;
		case 33:
			ret = TradeType.EMV_BALANCE;
			break;
		case 34:
			ret = TradeType.EMV_IC_BALANCE;
			break;
		case 35:
			ret = TradeType.CPU_INIT_PURCHASE;
			break;
		case 36:
			ret = TradeType.CPU_PURCHASE;
			break;
		case 37:
			ret = TradeType.CPU_BALANCE;
			break;
		case 38:
			ret = TradeType.CPU_QUERY;
			break;
		case 39:
			ret = TradeType.CPU_REVERSAL;
			break;

		// Any code outside 0..39 lands here and leaves ret null.
		default:
			break;
		}
		return ret;
	}
			
	/**
	 * Runs once per constant when the enum class loads, storing the literal name and code from the
	 * declaration above.
	 */
	private TradeType(String name, int index) {
		this.name = name;
		this.index = index;
	}
	// 成员变量
	private String name;
	private int index;
	// 普通方法
	public String getName() {
		return name;
	}
	/**
	 * Renames the shared constant for the whole process, so every later getName call on it sees
	 * the new value.
	 */
	public void setName(String name) {
		this.name = name;
	}
	public int getIndex() {
		return index;
	}
	/**
	 * Changing a code here does not change getTradeType, which still maps the old number to this
	 * constant, so the two would then disagree.
	 */
	public void setIndex(int index) {
		this.index = index;
	}
	
	
	
}
