/*
 * Serializable user profile bean: one int id and fourteen String fields, read and written through
 * plain getters and setters with no validation or defaults.
 */
package ahhf.aoyuan.weather.entity;

import java.io.Serializable;

public class UserInfo implements Serializable {

	/**
	 * Set explicitly, so compatible field changes keep earlier serialized forms readable; changing
	 * this value makes those forms fail to deserialize.
	 */
	private static final long serialVersionUID = 1762030392340099923L;
	/**
	 * The only primitive field; it reads 0 when unset, while every String field reads null.
	 */
	private int id;
	private String usr_uid;
	private String usr_uname;
	private String usr_email;
	/**
	 * usr_phone and usr_telephone are separate fields set independently; nothing keeps them in
	 * step.
	 */
	private String usr_phone;
	private String usr_name;
	private String usr_nickname;
	/**
	 * Held as a plain String and included in Java serialization along with every other field.
	 */
	private String usr_psw;
	private String face_id;
	private String face_url;
	private String usr_telephone;
	private String ug_id;
	private String ud_id;
	/**
	 * The two count fields are Strings, so any arithmetic on them needs parsing and a null check.
	 */
	private String pe_t_count;
	private String pe_e_count;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getUsr_uid() {
		return usr_uid;
	}
	public void setUsr_uid(String usr_uid) {
		this.usr_uid = usr_uid;
	}
	public String getUsr_uname() {
		return usr_uname;
	}
	public void setUsr_uname(String usr_uname) {
		this.usr_uname = usr_uname;
	}
	public String getUsr_email() {
		return usr_email;
	}
	public void setUsr_email(String usr_email) {
		this.usr_email = usr_email;
	}
	public String getUsr_phone() {
		return usr_phone;
	}
	public void setUsr_phone(String usr_phone) {
		this.usr_phone = usr_phone;
	}
	public String getUsr_name() {
		return usr_name;
	}
	public void setUsr_name(String usr_name) {
		this.usr_name = usr_name;
	}
	public String getUsr_nickname() {
		return usr_nickname;
	}
	public void setUsr_nickname(String usr_nickname) {
		this.usr_nickname = usr_nickname;
	}
	public String getUsr_psw() {
		return usr_psw;
	}
	public void setUsr_psw(String usr_psw) {
		this.usr_psw = usr_psw;
	}
	public String getFace_id() {
		return face_id;
	}
	public void setFace_id(String face_id) {
		this.face_id = face_id;
	}
	public String getFace_url() {
		return face_url;
	}
	public void setFace_url(String face_url) {
		this.face_url = face_url;
	}
	public String getUsr_telephone() {
		return usr_telephone;
	}
	public void setUsr_telephone(String usr_telephone) {
		this.usr_telephone = usr_telephone;
	}
	public String getUg_id() {
		return ug_id;
	}
	public void setUg_id(String ug_id) {
		this.ug_id = ug_id;
	}
	public String getUd_id() {
		return ud_id;
	}
	public void setUd_id(String ud_id) {
		this.ud_id = ud_id;
	}
	public String getPe_t_count() {
		return pe_t_count;
	}
	public void setPe_t_count(String pe_t_count) {
		this.pe_t_count = pe_t_count;
	}
	public String getPe_e_count() {
		return pe_e_count;
	}
	public void setPe_e_count(String pe_e_count) {
		this.pe_e_count = pe_e_count;
	}
	
}
