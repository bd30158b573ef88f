/*
 * Groups four lists of weather-phenomenon data (phenomena, descriptions, factors and levels) into
 * one serializable object. The constructor and setters store the given list references as they
 * are, and the getters return those same references, with no copying or null checks.
 */
package ahhf.aoyuan.weather.entity;

import java.io.Serializable;
import java.util.List;

public class WeatherPhenomenonValues implements Serializable {
	
	/**
	 * Serialized instances can be read back only while this value stays the same, so changing it
	 * makes earlier serialized data unreadable.
	 */
	private static final long serialVersionUID = -7057948902734798529L;
	private List<WeatherPhenomenon> wp;
	private List<WeatherPhenomenonDesc> wpd;
	private List<WeatherPhenomenonFactor> wpf;
	
	private List<WeatherPhenomenonLevel> wpl;

	/**
	 * All four lists stay null until they are set, so callers must set them before reading them.
	 */
	public WeatherPhenomenonValues() {
		super();
	}

	public WeatherPhenomenonValues(List<WeatherPhenomenon> wp,
			List<WeatherPhenomenonDesc> wpd,
			List<WeatherPhenomenonFactor> wpf,
			List<WeatherPhenomenonLevel> wpl) {
		super();
		this.wp = wp;
		this.wpd = wpd;
		this.wpf = wpf;
		this.wpl = wpl;
	}

	public List<WeatherPhenomenon> getWp() {
		return wp;
	}

	public void setWp(List<WeatherPhenomenon> wp) {
		this.wp = wp;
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

	public List<WeatherPhenomenonLevel> getWpl() {
		return wpl;
	}

	public void setWpl(List<WeatherPhenomenonLevel> wpl) {
		this.wpl = wpl;
	}

}
