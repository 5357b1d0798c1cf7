/*
 * Parses a fixed-width 40-character record: characters 20-21 become year, 22-23 month, 24-26
 * serial, 27 flag and 28-39 traceNo. A null record or any other length leaves every field empty.
 */
package com.ralvaro.taxi.data;

public class RecordInfo {
	private String year = "";
	private String month = "";
	private String serial = "";
	private String flag = "";
	private String traceNo = "";

	public RecordInfo() {
	}

	public RecordInfo(String record) {
		if (record == null)
			return;

		if (record.length() != 40) {
			return;
		}
		year = record.substring(20, 22);
		month = record.substring(22, 24);
		serial = record.substring(24, 27);
		flag = record.substring(27, 28);
		traceNo = record.substring(28, 40);
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getFlag() {
		return this.flag;
	}

	public void setTraceNo(String traceNo) {
		this.traceNo = traceNo;
	}

	public String getTraceNo() {
		return this.traceNo;
	}
}
