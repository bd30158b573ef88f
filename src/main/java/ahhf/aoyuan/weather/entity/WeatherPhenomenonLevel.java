/*
 * Serializable bean held in the wpl list of WeatherPhenomenonList: int id, wp_id and wl_id plus
 * the texts wl_name, wl_content and wpl_content, all exposed through plain accessors with no
 * checks.
 */
package ahhf.aoyuan.weather.entity;

import java.io.Serializable;

public class WeatherPhenomenonLevel implements Serializable {
	private static final long serialVersionUID = -4921030634717494723L;
	private int id;
	private int wp_id;
	/**
	 * wl_id is separate from id; both are ints that read 0 when unset.
	 */
	private int wl_id;
	private String wl_name;
	private String wl_content;
	private String wpl_content;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getWp_id() {
		return wp_id;
	}
	public void setWp_id(int wp_id) {
		this.wp_id = wp_id;
	}
	public int getWl_id() {
		return wl_id;
	}
	public void setWl_id(int wl_id) {
		this.wl_id = wl_id;
	}
	public String getWl_name() {
		return wl_name;
	}
	public void setWl_name(String wl_name) {
		this.wl_name = wl_name;
	}
	public String getWl_content() {
		return wl_content;
	}
	public void setWl_content(String wl_content) {
		this.wl_content = wl_content;
	}
	public String getWpl_content() {
		return wpl_content;
	}
	public void setWpl_content(String wpl_content) {
		this.wpl_content = wpl_content;
	}
	/**
	 * Prints all six fields by string concatenation, so unset texts appear as null.
	 */
	@Override
	public String toString() {
		return "WeatherPhenomenonLevel [id=" + id + ", wp_id=" + wp_id
				+ ", wl_id=" + wl_id + ", wl_name=" + wl_name + ", wl_content="
				+ wl_content + ", wpl_content=" + wpl_content + "]";
	}
	
}
