/*
 * Serializable bean held in the wpd list of WeatherPhenomenonList: three int ids (id, wp_id,
 * wd_id) and three text fields, all set through plain accessors with no checks.
 */
package ahhf.aoyuan.weather.entity;

import java.io.Serializable;

public class WeatherPhenomenonDesc implements Serializable {

	private static final long serialVersionUID = -3930858349762979979L;
	private int id;
	/**
	 * The int ids read 0 when unset, so a 0 in wp_id or wd_id cannot be told apart from a missing
	 * value.
	 */
	private int wp_id;
	private int wd_id;
	private String wd_name;
	private String wd_content;
	private String wpd_content;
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
	public int getWd_id() {
		return wd_id;
	}
	public void setWd_id(int wd_id) {
		this.wd_id = wd_id;
	}
	public String getWd_name() {
		return wd_name;
	}
	public void setWd_name(String wd_name) {
		this.wd_name = wd_name;
	}
	public String getWd_content() {
		return wd_content;
	}
	public void setWd_content(String wd_content) {
		this.wd_content = wd_content;
	}
	public String getWpd_content() {
		return wpd_content;
	}
	public void setWpd_content(String wpd_content) {
		this.wpd_content = wpd_content;
	}
	/**
	 * Prints all six fields in declaration order; unset texts appear as null.
	 */
	@Override
	public String toString() {
		return "WeatherPhenomenonDesc [id=" + id + ", wp_id=" + wp_id
				+ ", wd_id=" + wd_id + ", wd_name=" + wd_name + ", wd_content="
				+ wd_content + ", wpd_content=" + wpd_content + "]";
	}
	
}
