/*
 * Blank checks for strings, where text of only whitespace counts as blank.
 */
package ahhf.aoyuan.weather.util;

/**
 * 字符串工具
 */
public class StrKit {

	/**
	 * null、空串或只有空白时为true
	 */
	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static boolean notBlank(String str) {
		return !isBlank(str);
	}

	/**
	 * 每一个都不为空白时为true
	 */
	public static boolean notBlank(String... strings) {
		// A null array returns false, while an empty array returns true because no element is
		// blank.
		if (strings == null) {
			return false;
		}
		for (String s : strings) {
			if (isBlank(s)) {
				return false;
			}
		}
		return true;
	}
}
