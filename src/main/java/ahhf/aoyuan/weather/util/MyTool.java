/*
 * Checks the characters of a user name and formats the current time for display.
 */
package ahhf.aoyuan.weather.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 校验与时间
 */
public class MyTool {

	/**
	 * 用户名只能是字母、数字和下划线
	 */
	public static boolean checkUname(String uname) {
		// The + needs at least one character, so an empty name fails as well as null; "rain_01"
		// passes and "rain-01" fails.
		return uname != null && uname.matches("[A-Za-z0-9_]+");
	}

	/**
	 * 当前时间,如 2014-05-20 13:14:00
	 */
	public static String newDateHH() {
		// A new formatter is made on each call, so no SimpleDateFormat instance is shared.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
	}
}
