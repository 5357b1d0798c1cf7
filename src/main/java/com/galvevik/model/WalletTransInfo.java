/*
 * Holds the card, terminal and transaction values of one wallet card transaction as strings that
 * are set one at a time, then turns them into the strings that are sent or logged. packField58,
 * packIccardData and packField63 each join a fixed subset of the fields in a fixed order, and
 * calcMacData and toString produce labelled lists. Amounts go through Amount.toTransString and the
 * card counter is parsed from transCount, so transCount, balance and transAmount must hold usable
 * values before packing. Most string fields start empty, so an unset field adds nothing to a
 * packed string.
 */
package com.galvevik.model;

import com.galvevik.util.Logger;
import com.newland.mtype.util.ISOUtils;

import java.io.Serializable;
import java.util.List;

public class WalletTransInfo implements Serializable {

	private static final long serialVersionUID = 5199275211015475048L;
	private String mchtId = ""; // 商户Id
	private String termId = ""; // 终端机编号
	private TradeType transType; // 交易类型
	private String cardId = ""; // 城市通卡号
	private String cardSerialNo = ""; // 卡序列号
	private String enableTime; // 卡启用时间
	private String expirationTime; // 卡失效日期

	private String mainCardType = ""; // 卡类型
	private String subCardType = ""; // 子卡类型
	private String scopeCode = ""; // 应用范围代码
	private String areaCode = ""; // 地区代码
	private String industryCode = ""; // 行业代码
	private String transFlag = ""; // 交易标志
	private String randomNum = ""; // 卡随机数
	private String transCount = ""; // 用户卡交易序号
	private String transDate = ""; // 交易日期YYYYMMDD
	private String transTime = ""; // 交易时间HHMMSS
	private String overdraftLimit = ""; // 透支限额
	private String purseLimit;// 电子钱包限额
	private String balance = ""; // 卡余额
	private String transAmount = ""; // 交易金额
	private String ashRecordFlag; // POS消费分单标志
	private String terminalNo = ""; // 终端机编号

	private String keyVer = ""; // 密钥版本号
	private String makeMode = ""; // 算法标识
	private String traceNo = ""; // POS流水号
	private String mac1 = ""; // MAC1
	/**
	 * mac2 and tac start with fixed non-empty values, so packIccardData and packField63 still emit
	 * eight characters for each when nothing has set them.
	 */
	private String mac2 = "FFFFFFFF"; // MAC2
	private String tac = "00A0101F"; // TAC

	/**
	 * Raw list kept by reference: setTransRecords stores the given list and getTransRecords
	 * returns that same object, and no code here reads its elements.
	 */
	private List records;

	public void setMchtId(String mchtId) {
		this.mchtId = mchtId;
	}

	public String getMchtId() {
		return mchtId;
	}

	public void setTermId(String termId) {
		this.termId = termId;
	}

	public String getTermId() {
		return termId;
	}

	public void setTransType(TradeType transType) {
		this.transType = transType;
	}

	public TradeType getTransType() {
		return transType;
	}

	public void setCardSerialNo(String cardSerialNo) {
		this.cardSerialNo = cardSerialNo;
	}

	public String getCardSerialNo() {
		return cardSerialNo;
	}

	public void setCardId(String cardId) {
		this.cardId = cardId;
	}

	public String getCardId() {
		return cardId;
	}

	public void setEnableTime(String enableTime) {
		this.enableTime = enableTime;
	}

	public String getEnableTime() {
		return enableTime;
	}

	public void setExpirationTime(String expirationTime) {
		this.expirationTime = expirationTime;
	}

	public String getExpirationTime() {
		return expirationTime;
	}

	public void setMainCardType(String mainCardType) {
		this.mainCardType = mainCardType;
	}

	public String getMainCardType() {
		return mainCardType;
	}

	public void setSubCardType(String subCardType) {
		this.subCardType = subCardType;
	}

	public String getSubCardType() {
		return subCardType;
	}

	public void setScopeCode(String scopeCode) {
		this.scopeCode = scopeCode;
	}

	public String getScopeCode() {
		return scopeCode;
	}

	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}

	public String getAreaCode() {
		return areaCode;
	}

	public void setIndustryCode(String industryCode) {
		this.industryCode = industryCode;
	}

	public String getIndustryCode() {
		return industryCode;
	}

	public void setTransCount(String transCount) {
		this.transCount = transCount;
	}

	public String getTransCount() {
		return transCount;
	}

	/**
	 * Decodes transCount from hex, reads its first two bytes as an integer, adds one and
	 * re-encodes the result as two bytes of hex. The new value is only returned and is never
	 * written back to transCount, so repeated calls give the same answer.
	 */
	public String incTransCount() {
		return ISOUtils.hexString(ISOUtils.intToBytes(
				(int) (ISOUtils.bytesToInt(ISOUtils.hex2byte(transCount), 0, 2,
						true) + 1), 2, true));
	}

	/**
	 * Uses the same two-byte read of transCount as incTransCount but renders it in decimal,
	 * zero-padded to ten digits, so a counter of 11 becomes "0000000011"; packField63 relies on
	 * this width.
	 */
	private String getCardCount() {
		long cardCount = ISOUtils.bytesToInt(ISOUtils.hex2byte(transCount), 0,
				2, true);
		String result = String.format("%010d", cardCount);
		return result;
	}

	public void setOverdraftLimit(String overdraftLimit) {
		this.overdraftLimit = overdraftLimit;
	}

	public String getOverdraftLimit() {
		return overdraftLimit;
	}

	public void setPurseLimit(String purseLimit) {
		this.purseLimit = purseLimit;
	}

	public String getPurseLimit() {
		return purseLimit;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public String getBalance() {
		return balance;
	}

	/**
	 * A new Amount is built from the current text on every call, so formatBalance and
	 * formatTransAmt always reflect the latest setter values.
	 */
	public String formatBalance() {
		Amount amount = new Amount(balance);
		return amount.toTransString();
	}

	public void setTransAmount(String transAmount) {
		this.transAmount = transAmount;
	}

	public String getTransAmount() {
		return transAmount;
	}

	public String formatTransAmt() {
		Amount amount = new Amount(transAmount);
		return amount.toTransString();
	}

	public void setTransFlag(String transFlag) {
		this.transFlag = transFlag;
	}

	public String getTransFlag() {
		return transFlag;
	}

	public void setTerminalNo(String terminalNo) {
		this.terminalNo = terminalNo;
	}

	public String getTerminalNo() {
		return terminalNo;
	}

	public void setTransDate(String transDate) {
		this.transDate = transDate;
	}

	public String getTransDate() {
		return transDate;
	}

	public void setTransTime(String transTime) {
		this.transTime = transTime;
	}

	public String getTransTime() {
		return transTime;
	}

	public void setKeyVer(String keyVer) {
		this.keyVer = keyVer;
	}

	public String getKeyVer() {
		return keyVer;
	}

	public void setMakeMode(String makeMode) {
		this.makeMode = makeMode;
	}

	public String getMakeMode() {
		return makeMode;
	}

	public void setRandomNum(String randomNum) {
		this.randomNum = randomNum;
	}

	public String getRandomNum() {
		return randomNum;
	}

	public void setTraceNo(String traceNo) {
		this.traceNo = traceNo;
	}

	public String getTraceNo() {
		return traceNo;
	}

	public void setMac1(String mac1) {
		this.mac1 = mac1;
	}

	public String getMac1() {
		return mac1;
	}

	public void setMac2(String mac2) {
		this.mac2 = mac2;
	}

	public String getMac2() {
		return mac2;
	}

	public void setTac(String tac) {
		this.tac = tac;
	}

	public String getTac() {
		return tac;
	}

	public void setAshRecordFlag(String ashRecordFlag) {
		this.ashRecordFlag = ashRecordFlag;
	}

	public String getAshRecordFlag() {
		return ashRecordFlag;
	}

	public void setTransRecords(List records) {
		this.records = records;
	}

	public List getTransRecords() {
		return records;
	}

	/**
	 * Rebuilds transDate "YYYYMMDD" and transTime "HHMMSS" as "YYYY-MM-DD HH:MM:SS". If either
	 * field is null or too short, the substring call throws and the exception is swallowed.
	 * dispTime is assigned only after the whole builder finishes, so the caller gets "" and never
	 * a partial string.
	 */
	public String formatDispTime() {
		String dispTime = "";
		try {
			dispTime = new StringBuilder(transDate.substring(0, 4)).append("-")
					.append(transDate.substring(4, 6)).append("-")
					.append(transDate.substring(6, 8)).append(" ")
					.append(transTime.substring(0, 2)).append(":")
					.append(transTime.substring(2, 4)).append(":")
					.append(transTime.substring(4, 6)).toString();
		} catch (Exception e) {
		}
		return dispTime;
	}

	/**
	 * areaCode, industryCode, transFlag and transCount are appended as they are. randomNum,
	 * transDate and transTime are first converted to hex of their default-charset bytes, so each
	 * character becomes two hex digits.
	 */
	public String packField58() {
		return new StringBuffer().append(areaCode).append(industryCode)
				.append(transFlag)
				.append(ISOUtils.hexString(randomNum.getBytes()))
				.append(transCount)
				.append(ISOUtils.hexString(transDate.getBytes()))
				.append(ISOUtils.hexString(transTime.getBytes())).toString();
	}

	/**
	 * 电子现金充值 城市代码&
	 *
	 * 城市通卡卡号&
	 *
	 * 卡类型&
	 *
	 * 终端机编号&
	 *
	 * 交易类型&
	 *
	 * 交易金额&
	 *
	 * 卡交易序号&
	 *
	 * 交易前消费余额&
	 *
	 * 交易日期时间&
	 *
	 * 卡随机数
	 */
	public String packIccardData(int type) {
		StringBuffer buffer = new StringBuffer();
		// Type 0 selects the load layout, and every other value selects the purchase layout. Both
		// layouts separate fields with "&" and write date and time together with no separator.
		if (type == 0) {// 圈存

			buffer.append(areaCode);
			buffer.append("&");

			buffer.append(cardId);
			buffer.append("&");

			buffer.append(mainCardType);
			buffer.append("&");

			buffer.append(terminalNo);
			buffer.append("&");

			buffer.append(transFlag);
			buffer.append("&");

			buffer.append(formatTransAmt());
			buffer.append("&");

			buffer.append(transCount);
			buffer.append("&");

			buffer.append(formatBalance());
			buffer.append("&");

			// Date and time form a single "&" field with 14 characters when both fields are fully
			// set.
			buffer.append(transDate);
			buffer.append(transTime);

			buffer.append("&");

			buffer.append(randomNum);
		} else {// 消费

			/**
			 * 地区代码&
			 * 
			 * 城市通卡卡号&
			 * 
			 * 卡类型&
			 * 
			 * 终端机编号&
			 * 
			 * 交易金额&
			 * 
			 * 卡交易序号&
			 * 
			 * POS交易序号&
			 * 
			 * 终端交易时间日期&
			 * 
			 * 分单标识&
			 * 
			 * TAC&
			 * 
			 * MAC2
			 */
			buffer.append(areaCode);
			buffer.append("&");

			buffer.append(cardId);
			buffer.append("&");

			buffer.append(mainCardType);
			buffer.append("&");

			buffer.append(terminalNo);
			buffer.append("&");

			buffer.append(formatTransAmt());
			buffer.append("&");

			buffer.append(transCount);
			buffer.append("&");

			// Integer.valueOf strips leading zeros, so "000123" is sent as "123". An empty or
			// non-numeric traceNo throws NumberFormatException out of this method.
			buffer.append(Integer.valueOf(traceNo) + "");
			buffer.append("&");

			buffer.append(transDate);
			buffer.append(transTime);
			buffer.append("&");

			// ashRecordFlag has no default, so if it is unset StringBuffer appends the text
			// "null".
			buffer.append(ashRecordFlag);
			buffer.append("&");

			buffer.append(tac);
			buffer.append("&");

			buffer.append(mac2);
		}

		// The log always lists the load-layout fields, including the random number and balance,
		// whichever layout was built. It also calls formatBalance a second time.
		Logger.debug(
				"WalletTransInfo",
				"城市代码:" + areaCode + "\n卡号:" + cardId + "\n卡类型:" + mainCardType
						+ "\n终端机编号:" + terminalNo + "\n交易类型:" + transFlag
						+ "\n交易金额:" + transAmount + "\n卡交易序号:" + transCount
						+ "\n消费前余额:" + formatBalance() + "\n交易日期时间:" + transDate
						+ transTime + "\n卡随机数:" + randomNum);
		return buffer.toString();
	}

	/**
	 * Returns a labelled, comma-separated list of the inputs under the names used in the text. It
	 * only formats the values and computes nothing.
	 */
	public String calcMacData() {
		return new StringBuilder("用户卡随机数=").append(randomNum).append(",脱机交易序号=")
				.append(transCount).append(",交易金额=").append(transAmount)
				.append(",交易标志=").append(transFlag).append(",交易日期=")
				.append(transDate).append(",交易时间=").append(transTime)
				.append(",密钥版本号=").append(keyVer).append(",算法标识=")
				.append(makeMode).append(",卡号=").append(cardId).append(",地区代码=")
				.append(areaCode).append(",终端机编号=").append(terminalNo)
				.toString();
	}

	public String packField63(String traceNum) {

		StringBuffer buffer = new StringBuffer();
		StringBuffer result = new StringBuffer();
		// Fields are built in buffer and then copied into result behind a header: the buffer
		// length divided by two, zero-padded to six digits, then "0001" and the formatted amount.
		// For example, a 200-character buffer gives the header "000100". A traceNum of "123" is
		// padded to "000000000123".
		try {
			// 充值交易凭证号
			buffer.append("0000000000");
			// 交易次数
			buffer.append("0000000001");
			// 充值单位设备编号
			buffer.append("000000");
			// The terminal number is placed after six fixed zeros, so its length directly shifts
			// every later field.
			buffer.append(this.getTerminalNo());
			// 充值单据号
			buffer.append("0000000001");
			// 多钱包充值交易标识
			buffer.append("0088");

			// 多钱包版 联机交易流水号
			buffer.append(String.format("%012d", Integer.valueOf(traceNum)));
			// 卡号
			buffer.append(this.cardId);
			// 卡类型
			buffer.append(this.mainCardType + this.subCardType);
			// 应用范围代码
			buffer.append(this.scopeCode);

			// 充值前余额
			buffer.append(this.formatBalance());
			// 充值金额
			buffer.append(this.formatTransAmt());
			// 交易返回白名单版本号
			buffer.append("00010000");

			// The formatted amount appears twice in a row inside the buffer and once more in the
			// header.
			buffer.append(this.formatTransAmt());

			// 交易时间
			buffer.append(this.transDate + this.transTime);
			// 卡交易序号
			buffer.append(getCardCount());
			// 城市代码
			buffer.append(this.areaCode);
			// 2交易标识
			buffer.append(this.transFlag);

			// tac is followed by eight zeros; the field after it is ashRecordFlag, which adds
			// "null" when unset.
			buffer.append(this.tac + "00000000");
			// 2 消费分单标识
			buffer.append(this.ashRecordFlag);
			// 长度(字节数)+批次流水号+金额+数据
			result.append(String.format("%06d", buffer.toString().length() / 2))
					.append("0001").append(this.formatTransAmt())
					.append(buffer.toString());
		} catch (Exception e) {
			Logger.verbose("MPOS", "Exception:" + e.getMessage());
			// When traceNum is not numeric, or any step fails, the method returns whatever buffer
			// holds so far, without the length header. The caller gets a shorter string instead of
			// an exception.
			return buffer.toString();
		}
		return result.toString();
	}

	@Override
	public String toString() {
		// Omits mchtId, termId, cardSerialNo, the two time limits, purseLimit and ashRecordFlag.
		// These values therefore never appear when the object is printed.
		return "cardId=" + cardId + ",mainCardType=" + mainCardType
				+ ",subCardType=" + subCardType + ",scopeCode=" + scopeCode
				+ ",areaCode=" + areaCode + ",industryCode=" + industryCode
				+ ",transFlag=" + transFlag + ",randomNum=" + randomNum
				+ ",transCount=" + transCount + ",transDate=" + transDate
				+ ",transTime=" + transTime + ",overdraftLimit="
				+ overdraftLimit + ",balance=" + balance + ",transAmount="
				+ transAmount + ",terminalNo=" + terminalNo + ",keyVer="
				+ keyVer + ",makeMode=" + makeMode + ",traceNo=" + traceNo
				+ ",mac1=" + mac1 + ",mac2=" + mac2 + ",tac=" + tac;
	}
}
