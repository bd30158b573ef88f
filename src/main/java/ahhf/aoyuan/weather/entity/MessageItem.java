/*
 * A Serializable pair of message text and time, both kept as plain strings with no parsing. The
 * fixed serialVersionUID keeps serialized forms readable as long as the fields stay the same.
 */
package ahhf.aoyuan.weather.entity;

import java.io.Serializable;

/**
 * 一条用户消息
 */
public class MessageItem implements Serializable {

	private static final long serialVersionUID = -2268455630142416203L;
	private String content;
	private String time;

	public MessageItem() {
	}

	public MessageItem(String content, String time) {
		this.content = content;
		this.time = time;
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
}
