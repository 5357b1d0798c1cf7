/*
 * Keeps paging parameters and server paging results as strings: the page number and size to
 * request, which start at "1" and "10", and totals unpacked from a bracketed range string passed
 * to setPageRange. The last response text is held in a protected field.
 */
package com.ralvaro.taxi.data;

import android.util.Log;

public class PageInfo {
	private static final String TAG = PageInfo.class.getSimpleName();
	private String pageNo = "1";
	private String pageSize = "10";
	private String pageCount = "";
	private String recordCount = "";

	private String reserved = "";
	private String allPage = "";
	private String maxRow = "";
	private String allRow = "";
	private String pageRange = "";
	protected String response = "";

	public void setPageNo(String value) {
		this.pageNo = value;
	}

	public String getPageNo() {
		return this.pageNo;
	}

	public void setPageSize(String value) {
		this.pageSize = value;
	}

	public String getPageSize() {
		return this.pageSize;
	}

	public void setPageCount(String value) {
		this.pageCount = value;
	}

	public String getPageCount() {
		return this.pageCount;
	}

	public void setRecordCount(String value) {
		this.recordCount = value;
	}

	public String getRecordCount() {
		return this.recordCount;
	}

	public void setAllPage(String allPage) {
		Log.d(TAG, "setResAllPage=" + allPage);
		this.allPage = allPage;
	}

	public String getAllPage() {
		return this.allPage;
	}

	public void setMaxRow(String maxRow) {
		Log.d(TAG, "setResMaxRow=" + maxRow);
		this.maxRow = maxRow;
	}

	public void setAllRow(String allRow) {
		Log.d(TAG, "setResAllRow=" + allRow);
		this.allRow = allRow;
	}

	public void setPageRange(String range) {
		this.pageRange = range;
		Log.d(TAG, "setRes_pg_=" + range);

		// Parsing runs on every call, so pageRange is replaced by its unbracketed form right after
		// being stored.
		parsePageRange();
	}

	public void setResponse(String resp) {
		this.response = resp;
	}

	private void parsePageRange() {
		if (pageRange != null) {
			// Drops the first and last characters, then splits on commas: "[5,5,10,47]" gives
			// maxRow 10 and allRow 47 from positions 2 and 3. Fewer than four parts throws inside
			// the try, which prints it and keeps whatever setters already ran.
			pageRange = pageRange.substring(1, pageRange.length() - 1);
			String[] pgArray = pageRange.split(",");
			try {
				setAllPage(pgArray[0]);
				setAllPage(pgArray[1]);
				setMaxRow(pgArray[2]);
				setAllRow(pgArray[3]);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
