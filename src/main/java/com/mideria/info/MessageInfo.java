/*
 * Serializable value for one message as shown in the list, plus a logo bitmap filled in after
 * download.
 */
package com.mideria.info;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * 一条消息
 */
public class MessageInfo implements Serializable {
	private String id;
	private String sender;
	private String content;
	private String status;
	private String sendtime;
	private String logoUrl;
	// 不随消息保存，恢复后为空
	private transient Bitmap logo;

	public MessageInfo(String id, String sender, String content, String status,
			String sendtime, String logoUrl, Bitmap logo) {
		this.id = id;
		this.sender = sender;
		this.content = content;
		this.status = status;
		this.sendtime = sendtime;
		this.logoUrl = logoUrl;
		this.logo = logo;
	}

	public String getId() {
		return id;
	}

	public String getSender() {
		return sender;
	}

	public String getContent() {
		return content;
	}

	public String getSendtime() {
		return sendtime;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public Bitmap getLogo() {
		return logo;
	}

	/**
	 * Called by the adapter on the UI thread once its download finishes.
	 */
	public void setLogo(Bitmap logo) {
		this.logo = logo;
	}
}
