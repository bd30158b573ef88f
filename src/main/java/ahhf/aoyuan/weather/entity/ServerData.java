/*
 * Result object for a server call: a status flag, a message, a data string and an error code. They
 * are filled through the constructors or through the SetServerData overloads, which copy the
 * message and code from an ErrorEnum.
 */
package ahhf.aoyuan.weather.entity;

import ahhf.aoyuan.weather.util.ErrorEnum;

/**
 * 服务器返回的对象
 * 
 */
public class ServerData {

	private boolean status;
	private String info;
	private String data;
	private int code;// 错误码

	/**
	 * Only this constructor sets code to 200; the (status, data) constructor leaves it at 0, so
	 * new ServerData(true, "x").getCode() returns 0.
	 */
	public ServerData() {
		this.code = 200;
	}

	public ServerData(boolean status, String data) {
		super();
		this.status = status;
		this.data = data;
	}

	/**
	 * 错误信息
	 * 
	 * @param status
	 * @param errorEnum
	 */
	public ServerData(boolean status, ErrorEnum errorEnum) {
		// errorEnum must be non-null, since its getters are called without a check; data stays
		// null.
		super();
		this.status = status;
		this.info = errorEnum.getErrorMsg();
		this.code = errorEnum.getErrorCode();
	}

	public ServerData(boolean status, String errorMsg, int error_code) {
		super();
		this.status = status;
		this.info = errorMsg;
		this.code = error_code;
	}

	public ServerData(boolean status, ErrorEnum errorEnum, String data) {
		super();
		this.status = status;
		this.info = errorEnum.getErrorMsg();
		this.code = errorEnum.getErrorCode();
		this.data = data;
	}

	/**
	 * Updates only info and code; status and data keep their current values.
	 */
	public void SetServerData(ErrorEnum errorEnum) {
		this.info = errorEnum.getErrorMsg();
		this.code = errorEnum.getErrorCode();
	}


	/**
	 * 错误信息
	 * 
	 * @param status
	 * @param errorEnum
	 */
	public void SetServerData(boolean status, ErrorEnum errorEnum) {
		this.status = status;
		this.info = errorEnum.getErrorMsg();
		this.code = errorEnum.getErrorCode();
	}

	public void SetServerData(boolean status, ErrorEnum errorEnum, String data) {
		this.status = status;
		this.info = errorEnum.getErrorMsg();
		this.code = errorEnum.getErrorCode();
		this.data = data;
	}

	public boolean isStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	/**
	 * Prints all four fields; a null info or data shows as the text null.
	 */
	@Override
	public String toString() {
		return "ServerData [status=" + status + ", info=" + info + ", data="
				+ data + ", code=" + code + "]";
	}

}
