/*
 * Base for request parameter objects: a fixed system code and name plus a version string, exposed
 * through instance getters.
 */
package ahhf.aoyuan.weather.entity;

import java.io.Serializable;

public class ParamBase implements Serializable {

	private static final long serialVersionUID = -2728275235189556209L;

	public static final String sys_code = "1000";

	public static final String sys_name = "iweather";

	/**
	 * Static and mutable, so setVersion changes it for every instance at once.
	 */
	public static String version = "1.0";

	public String getSys_code() {
		return sys_code;
	}

	public String getSys_name() {
		return sys_name;
	}

	public static void setVersion(String version) {
		ParamBase.version = version;
	}

	public String getVersion() {
		return version;
	}

}
