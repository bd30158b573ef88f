/*
 * Static directory paths on external storage, both ending in '/' so a file name can be appended
 * directly, e.g. Path + "live.jpg".
 */
package ahhf.aoyuan.weather.util;

import android.os.Environment;

/**
 * 程序的文件目录(都以"/"结尾)
 */
public class AppFileUtils {

	public static String Path = Environment.getExternalStorageDirectory() + "/iweather/";

	/**
	 * Built from Path once at class load; assigning Path later does not change it.
	 */
	public static String User_Path = Path + "user/";
}
