/*
 * Carries sender id, send time, type and body. Sender and time only have setters, while type and
 * body are read back after parsing.
 */
package com.branetix.vrvedioyule.entity;

/**
 * UDP message envelope, serialized with Gson; the field names are the JSON keys.
 */
public class Message {
	/**
	 * Gson writes and reads these by constant name.
	 */
	public enum CONTENT_TYPE {
		TEXT, HEARTBEAT
	}

	private String senderIMEI;
	private String sendTime;
	private CONTENT_TYPE contentType;
	private String msgContent;

	public void setSenderIMEI(String senderIMEI) {
		this.senderIMEI = senderIMEI;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	public CONTENT_TYPE getContentType() {
		return contentType;
	}

	public void setContentType(CONTENT_TYPE contentType) {
		this.contentType = contentType;
	}

	public String getMsgContent() {
		return msgContent;
	}

	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}
}
