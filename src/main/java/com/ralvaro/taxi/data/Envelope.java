/*
 * Plain serializable holder for one push message with no logic: each setter stores its argument as
 * given and each getter returns it unchanged.
 */
package com.ralvaro.taxi.data;

import java.io.Serializable;

/**
 * 推送消息：消息号、类型、标题、内容、时间、已读标志和备注; every part starts null until set.
 */
public class Envelope implements Serializable {
	private String msgNo = null;
	private String type = null;
	private String title = null;
	private String content = null;
	private String time = null;
	/**
	 * The read flag is kept as a string; this class defines no values for it and checks none.
	 */
	private String flag = null;
	private String remarks = null;

	public String getMsgNo() {
		return msgNo;
	}

	public void setMsgNo(String msgNo) {
		this.msgNo = msgNo;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

}
