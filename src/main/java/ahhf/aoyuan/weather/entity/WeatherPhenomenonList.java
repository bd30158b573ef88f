/*
 * Serializable aggregate for one weather phenomenon: its own int id and its code, name, content
 * and type Strings. It also holds three lists of WeatherPhenomenonLevel, WeatherPhenomenonDesc and
 * WeatherPhenomenonFactor entries.
 */
package ahhf.aoyuan.weather.entity;

import java.io.Serializable;
import java.util.List;

public class WeatherPhenomenonList implements Serializable {
	private static final long serialVersionUID = -4140008476615721942L;
	private int id;
	private String wp_code;
	private String wp_name;
	private String wp_content;
	private String wp_type;
	/**
	 * The three lists have no initializer, so their getters return null until set, unlike the
	 * collections in ParamPublish; callers that iterate them must check for null.
	 */
	private List<WeatherPhenomenonLevel> wpl;
	private List<WeatherPhenomenonDesc> wpd;
	private List<WeatherPhenomenonFactor> wpf;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getWp_code() {
		return wp_code;
	}
	public void setWp_code(String wp_code) {
		this.wp_code = wp_code;
	}
	public String getWp_name() {
		return wp_name;
	}
	public void setWp_name(String wp_name) {
		this.wp_name = wp_name;
	}
	public String getWp_content() {
		return wp_content;
	}
	public void setWp_content(String wp_content) {
		this.wp_content = wp_content;
	}
	public String getWp_type() {
		return wp_type;
	}
	public void setWp_type(String wp_type) {
		this.wp_type = wp_type;
	}
	public List<WeatherPhenomenonLevel> getWpl() {
		return wpl;
	}
	/**
	 * Keeps the caller's list reference, so later edits to that list show through this object.
	 */
	public void setWpl(List<WeatherPhenomenonLevel> wpl) {
		this.wpl = wpl;
	}
	public List<WeatherPhenomenonDesc> getWpd() {
		return wpd;
	}
	public void setWpd(List<WeatherPhenomenonDesc> wpd) {
		this.wpd = wpd;
	}
	public List<WeatherPhenomenonFactor> getWpf() {
		return wpf;
	}
	public void setWpf(List<WeatherPhenomenonFactor> wpf) {
		this.wpf = wpf;
	}
	
}
