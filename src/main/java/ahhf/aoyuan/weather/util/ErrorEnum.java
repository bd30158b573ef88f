/*
 * Pairs each server error code with a display message. There is no lookup by code, so finding one
 * means scanning values().
 */
package ahhf.aoyuan.weather.util;

/**
 * 服务器错误码
 */
public enum ErrorEnum {

	PARAM_ERROR(400, "参数错误"),
	USER_PSW_ERROR(401, "账号或密码错误"),
	USER_EXIST(402, "账号已存在"),
	NOT_FOUND(404, "数据不存在"),
	SERVER_ERROR(500, "服务器错误");

	private int errorCode;
	private String errorMsg;

	private ErrorEnum(int errorCode, String errorMsg) {
		this.errorCode = errorCode;
		this.errorMsg = errorMsg;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMsg() {
		return errorMsg;
	}
}
