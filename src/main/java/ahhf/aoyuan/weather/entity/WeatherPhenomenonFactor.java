/*
 * Serializable bean held in the wpf list of WeatherPhenomenonList, with the most fields of the
 * three child types. It has six ints (id, wp_id, wf_id, wpf_type, wpf_up, wpf_down) and five
 * Strings, all set through plain accessors.
 */
package ahhf.aoyuan.weather.entity;

import java.io.Serializable;

public class WeatherPhenomenonFactor implements Serializable {
	private static final long serialVersionUID = 7225474176190477248L;
	private int id;
	private int wp_id;
	private int wf_id;
	private String wf_name;
	private String wf_content;
	private String wpf_content;
	/**
	 * wpf_type is an int with no constants or checks here, so any value the source supplies is
	 * kept as it is.
	 */
	private int wpf_type;
	private String wpf_unit;
	/**
	 * wpf_up and wpf_down are independent ints; neither setter compares them, so nothing keeps one
	 * above the other.
	 */
	private int wpf_up;
	private int wpf_down;
	/**
	 * wpf_values is a single String, not a list; any splitting into separate values is left to
	 * callers.
	 */
	private String wpf_values;
	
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
	public int getWf_id() {
		return wf_id;
	}
	public void setWf_id(int wf_id) {
		this.wf_id = wf_id;
	}
	public String getWf_name() {
		return wf_name;
	}
	public void setWf_name(String wf_name) {
		this.wf_name = wf_name;
	}
	public String getWf_content() {
		return wf_content;
	}
	public void setWf_content(String wf_content) {
		this.wf_content = wf_content;
	}
	public String getWpf_content() {
		return wpf_content;
	}
	public void setWpf_content(String wpf_content) {
		this.wpf_content = wpf_content;
	}
	public int getWpf_type() {
		return wpf_type;
	}
	public void setWpf_type(int wpf_type) {
		this.wpf_type = wpf_type;
	}
	public int getWpf_up() {
		return wpf_up;
	}
	public void setWpf_up(int wpf_up) {
		this.wpf_up = wpf_up;
	}
	public int getWpf_down() {
		return wpf_down;
	}
	public void setWpf_down(int wpf_down) {
		this.wpf_down = wpf_down;
	}
	public String getWpf_values() {
		return wpf_values;
	}
	public void setWpf_values(String wpf_values) {
		this.wpf_values = wpf_values;
	}
	public String getWpf_unit() {
		return wpf_unit;
	}
	public void setWpf_unit(String wpf_unit) {
		this.wpf_unit = wpf_unit;
	}
	/**
	 * Lists all eleven fields, printing wpf_unit after wpf_type even though its accessors come
	 * last.
	 */
	@Override
	public String toString() {
		return "WeatherPhenomenonFactor [id=" + id + ", wp_id=" + wp_id
				+ ", wf_id=" + wf_id + ", wf_name=" + wf_name
				+ ", wf_content=" + wf_content + ", wpf_content=" + wpf_content
				+ ", wpf_type=" + wpf_type + ", wpf_unit=" + wpf_unit
				+ ", wpf_up=" + wpf_up + ", wpf_down=" + wpf_down
				+ ", wpf_values=" + wpf_values + "]";
	}
	
}
