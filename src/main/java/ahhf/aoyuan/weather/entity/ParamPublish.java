/*
 * Request parameters extending ParamBase, so each instance also carries the shared system code,
 * name and version. All fields except id and the two collections are Strings and stay null until
 * set.
 */
package ahhf.aoyuan.weather.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ParamPublish extends ParamBase{
	private static final long serialVersionUID = -1735523223712247505L;
	
	/**
	 * id is the only primitive field, so it reads 0 rather than null when unset.
	 */
	private int id;
	private String usr_id;
	
	private String geo_lng;
	private String geo_lat;
	private String geo_height;
	
	private String wp_id;
	private String wpl_id;

	private String pe_time;
	private String pe_desc;
	private String pe_content;
	private String pe_count;
	private String pe_praise;
	
	/**
	 * Starts as an empty HashMap, so getPf returns null only if setPf was given null; getPf hands
	 * out the live map, so callers can add entries in place.
	 */
	private Map<String, String> pf = new HashMap<String, String>(); 
	/**
	 * Same rule as pf: an empty ArrayList by default, returned and replaced by reference.
	 */
	private List<Integer> pd = new ArrayList<Integer>(); 
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getUsr_id() {
		return usr_id;
	}
	public void setUsr_id(String usr_id) {
		this.usr_id = usr_id;
	}
	public String getGeo_lng() {
		return geo_lng;
	}
	public void setGeo_lng(String geo_lng) {
		this.geo_lng = geo_lng;
	}
	public String getGeo_lat() {
		return geo_lat;
	}
	public void setGeo_lat(String geo_lat) {
		this.geo_lat = geo_lat;
	}
	public String getGeo_height() {
		return geo_height;
	}
	public void setGeo_height(String geo_height) {
		this.geo_height = geo_height;
	}
	public String getWp_id() {
		return wp_id;
	}
	public void setWp_id(String wp_id) {
		this.wp_id = wp_id;
	}
	public String getWpl_id() {
		return wpl_id;
	}
	public void setWpl_id(String wpl_id) {
		this.wpl_id = wpl_id;
	}
	public String getPe_time() {
		return pe_time;
	}
	public void setPe_time(String pe_time) {
		this.pe_time = pe_time;
	}
	public String getPe_desc() {
		return pe_desc;
	}
	public void setPe_desc(String pe_desc) {
		this.pe_desc = pe_desc;
	}
	public String getPe_content() {
		return pe_content;
	}
	public void setPe_content(String pe_content) {
		this.pe_content = pe_content;
	}
	public String getPe_count() {
		return pe_count;
	}
	public void setPe_count(String pe_count) {
		this.pe_count = pe_count;
	}
	public String getPe_praise() {
		return pe_praise;
	}
	public void setPe_praise(String pe_praise) {
		this.pe_praise = pe_praise;
	}
	public Map<String, String> getPf() {
		return pf;
	}
	/**
	 * Stores the given map itself, not a copy, so later changes made by the caller show through
	 * here.
	 */
	public void setPf(Map<String, String> pf) {
		this.pf = pf;
	}
	public List<Integer> getPd() {
		return pd;
	}
	public void setPd(List<Integer> pd) {
		this.pd = pd;
	}
}
