/*
 * Keeps the logged-in user as one JSON string under a single key in private SharedPreferences.
 * Saving replaces any previous user, reading parses it back, and clearing removes it.
 */
package ahhf.aoyuan.weather.util;

import ahhf.aoyuan.weather.config.AppContext;
import ahhf.aoyuan.weather.entity.UserInfo;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;

/**
 * 登录用户的本地保存(SharedPreferences里的JSON)
 */
public class Storage {

	private static final String PREFS = "iweather_user";
	private static final String KEY_USER = "user";

	/**
	 * Looked up on every call through the application singleton, so AppContext must exist before
	 * any of these methods runs.
	 */
	private static SharedPreferences prefs() {
		return AppContext.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static void saveUsersInfo(UserInfo user) {
		// commit writes synchronously, so the user is on disk when this returns.
		prefs().edit().putString(KEY_USER, JSON.toJSONString(user)).commit();
	}

	/**
	 * 没有保存过时返回null
	 */
	public static UserInfo getUsersInfo() {
		String json = prefs().getString(KEY_USER, null);
		if (StrKit.isBlank(json)) {
			return null;
		}
		try {
			return JSON.parseObject(json, UserInfo.class);
		} catch (Exception e) {
			// A stored string that no longer parses is treated like no saved user, not passed on
			// as an exception.
			L.e("TAG", "用户信息读取失败:" + e);
			return null;
		}
	}

	public static void clearUsersInfo() {
		prefs().edit().remove(KEY_USER).commit();
	}
}
