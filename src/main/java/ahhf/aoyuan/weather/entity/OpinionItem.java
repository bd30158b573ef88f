/*
 * A Serializable holder for one opinion: author name, text and time, all strings, with only
 * getters and setters.
 */
package ahhf.aoyuan.weather.entity;

import java.io.Serializable;

/**
 * 一条用户意见
 */
public class OpinionItem implements Serializable {

	private static final long serialVersionUID = 5120957415375839914L;
	private String name;
	private String content;
	private String time;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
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
