/*
 * Serializable bean for one weather phenomenon with an int id, a name and a content text, each set
 * through plain accessors.
 */
package ahhf.aoyuan.weather.entity;

import java.io.Serializable;

public class WeatherPhenomenon implements Serializable {
	private static final long serialVersionUID = -219226469571759660L;
	private int id;
	private String wp_name;
	private String wp_content;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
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
	/**
	 * Builds the text by concatenation, so a null name or content shows as "null".
	 */
	@Override
	public String toString() {
		return "WeatherPhenomenon [id=" + id + ", wp_name=" + wp_name
				+ ", wp_content=" + wp_content + "]";
	}

}
