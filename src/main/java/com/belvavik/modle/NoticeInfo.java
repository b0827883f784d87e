package com.belvavik.modle;

import java.io.Serializable;

/**
 * One notice. Serializable, so it can go into an Intent extra.
 */
public class NoticeInfo implements Serializable {
	private String Id;//消息编号
	private String Title;//标题
	private String Details;//内容，订单消息时为订单号
	private String CreateTime;//时间
	private String MessageType;//1 通知 2 订单
	private String Statue;//0 未读 1 已读

	public String getId() {
		return Id;
	}

	public String getTitle() {
		return Title;
	}

	public String getDetails() {
		return Details;
	}

	public String getCreateTime() {
		return CreateTime;
	}

	public String getMessageType() {
		return MessageType;
	}

	public String getStatue() {
		return Statue;
	}
}
