/*
 * Serializable terminal configuration: device id, merchant name and id, terminal id, operator id,
 * the current system trace number, the reversal resend count and the QP confirm-code flag. Setters
 * store values unchecked. Nothing here advances the trace number or counts reversals, so callers
 * own that logic.
 */
package com.galvevik.model;

import android.util.Log;

import java.io.Serializable;

public class TermConfig implements Serializable {

	private static final long serialVersionUID = 5254223648220158854L;
	private String deviceId = "";
	private String mchtName = "";
	// 商户编号
	private String mchtId = "";
	// 终端编号
	private String termId = "";
	// 操作员号
	private String operId = "";
	// 系统流水号
	private String traceId = "000001";
	// 补发冲正次数
	private int reversalNum = 3;
	// 是否QP确认码交易
	private boolean isQPConfirm = false;

	public TermConfig() {

	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getDeviceId() {
		return this.deviceId;
	}

	public void setMchtName(String mchtName) {
		this.mchtName = mchtName;
	}

	public String getMchtName() {
		return this.mchtName;
	}

	public void setMchtId(String mchtId) {
		this.mchtId = mchtId;
	}

	public String getMchtId() {
		return this.mchtId;
	}

	public void setTermId(String termId) {
		this.termId = termId;
	}

	public String getTermId() {
		return this.termId;
	}

	public void setOperId(String operId) {
		this.operId = operId;
	}

	public String getOperId() {
		return this.operId;
	}

	/**
	 * Stored as text, so leading zeros such as those in the default "000001" are kept.
	 */
	public void setTraceId(String traceId) {
		this.traceId = traceId;
	}

	public String getTraceId() {
		return this.traceId;
	}
	
	/**
	 * The default is 3. The setter accepts any int, including zero or negative values.
	 */
	public void setReversalNum(int reversalNum){
		this.reversalNum = reversalNum;
	}
	
	public int getReversalNum(){
		return this.reversalNum;
	}
	
	public void setQPConfirmFlag(boolean isQPConfirm){
		this.isQPConfirm = isQPConfirm;
	}
	
	public boolean isQPConfirm(){
		return this.isQPConfirm;
	}

	/**
	 * Lists every field except the merchant name, and logs any exception under the tag TermConfig.
	 */
	public String toString() {
		String result = "";
		try {
			result = "deviceId="+deviceId+
					",mchtId="+mchtId+
					",termId="+termId+
					",operId="+operId+
					",traceId="+traceId+
					",reversalNum="+reversalNum+
					",isQPConfirm="+isQPConfirm;
		} catch (Exception ex) {
			Log.e("TermConfig",""+ex.getMessage());
		}
		return result;
	}
}
