/*
 * A Serializable update descriptor: title, content text, creation time, download link and force
 * flag, all kept as strings with plain accessors.
 */
package ahhf.aoyuan.weather.entity;

import java.io.Serializable;

/**
 * 版本信息,force为"1"时必须更新
 */
public class UpdateInfo implements Serializable {

	private static final long serialVersionUID = -6135862104519731627L;
	private String title;
	private String content;
	private String create_time;
	private String downurl;
	/**
	 * Stored as text, so a check against "1" is a string comparison; a value such as "true" does
	 * not match.
	 */
	private String force;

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
	public String getCreate_time() {
		return create_time;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	public String getDownurl() {
		return downurl;
	}
	public void setDownurl(String downurl) {
		this.downurl = downurl;
	}
	public String getForce() {
		return force;
	}
	public void setForce(String force) {
		this.force = force;
	}
}
