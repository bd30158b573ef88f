/*
 * Serializable holder for one published entry in an image listing: two int ids, several display
 * strings, and a Bitmap slot that stays null until setLoadedImg is called.
 */
package ahhf.aoyuan.weather.entity;

import android.graphics.Bitmap;

import java.io.Serializable;

public class PublishImgInfo implements Serializable {
	private static final long serialVersionUID = -7231733618452148020L;
	/**
	 * id and pe_id are separate ints; both read 0 when unset, so a 0 cannot be told apart from a
	 * missing value.
	 */
	private int id;
	private int pe_id;
	private String pe_desc;
	private String wp_name;
	private String wl_name;
	private String usr_id;
	private String usr_nickname;
	/**
	 * pe_praise and upraise are kept as Strings, so any counting or comparison has to parse them
	 * and allow for null.
	 */
	private String pe_praise;
	private String upraise;
	/**
	 * Holds a reference to the bitmap passed in, not a copy.
	 */
	private Bitmap loadedImg;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getPe_id() {
		return pe_id;
	}
	public void setPe_id(int pe_id) {
		this.pe_id = pe_id;
	}
	public String getPe_desc() {
		return pe_desc;
	}
	public void setPe_desc(String pe_desc) {
		this.pe_desc = pe_desc;
	}
	public String getWp_name() {
		return wp_name;
	}
	public void setWp_name(String wp_name) {
		this.wp_name = wp_name;
	}
	public String getWl_name() {
		return wl_name;
	}
	public void setWl_name(String wl_name) {
		this.wl_name = wl_name;
	}
	public String getUsr_id() {
		return usr_id;
	}
	public void setUsr_id(String usr_id) {
		this.usr_id = usr_id;
	}
	public String getUsr_nickname() {
		return usr_nickname;
	}
	public void setUsr_nickname(String usr_nickname) {
		this.usr_nickname = usr_nickname;
	}
	public String getPe_praise() {
		return pe_praise;
	}
	public void setPe_praise(String pe_praise) {
		this.pe_praise = pe_praise;
	}
	public String getUpraise() {
		return upraise;
	}
	public void setUpraise(String upraise) {
		this.upraise = upraise;
	}
	public Bitmap getLoadedImg() {
		return loadedImg;
	}
	public void setLoadedImg(Bitmap loadedImg) {
		this.loadedImg = loadedImg;
	}
	
}
