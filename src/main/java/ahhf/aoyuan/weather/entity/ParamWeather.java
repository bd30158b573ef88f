/*
 * A request parameter bean extending ParamBase, with one String field for each form value used
 * across requests: account and profile fields, contact and content text, paging and report ids.
 * Every value, including page, is a string, so callers convert numbers themselves. Each field has
 * a plain getter and setter.
 */
package ahhf.aoyuan.weather.entity;

/**
 * 通用请求参数,只填用到的字段(空字段不发送)
 */
public class ParamWeather extends ParamBase {

	private static final long serialVersionUID = 3591850377204627018L;

	private String uname;
	private String psw;
	private String utype;
	private String nickname;
	private String id;
	private String name;
	private String uphone;
	private String uemail;
	private String contact;
	private String content;
	/**
	 * Kept as text; a page number must be turned into a string before it is set.
	 */
	private String page;
	private String usr_id;
	private String pe_id;
	private String pr_id;

	public String getUname() {
		return uname;
	}
	public void setUname(String uname) {
		this.uname = uname;
	}
	public String getPsw() {
		return psw;
	}
	public void setPsw(String psw) {
		this.psw = psw;
	}
	public String getUtype() {
		return utype;
	}
	public void setUtype(String utype) {
		this.utype = utype;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getUphone() {
		return uphone;
	}
	public void setUphone(String uphone) {
		this.uphone = uphone;
	}
	public String getUemail() {
		return uemail;
	}
	public void setUemail(String uemail) {
		this.uemail = uemail;
	}
	public String getContact() {
		return contact;
	}
	public void setContact(String contact) {
		this.contact = contact;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getPage() {
		return page;
	}
	public void setPage(String page) {
		this.page = page;
	}
	public String getUsr_id() {
		return usr_id;
	}
	public void setUsr_id(String usr_id) {
		this.usr_id = usr_id;
	}
	public String getPe_id() {
		return pe_id;
	}
	public void setPe_id(String pe_id) {
		this.pe_id = pe_id;
	}
	public String getPr_id() {
		return pr_id;
	}
	public void setPr_id(String pr_id) {
		this.pr_id = pr_id;
	}
}
