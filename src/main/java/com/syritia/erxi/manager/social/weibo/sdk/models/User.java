/*
 * Holds four fields of a Weibo user and fills them from a JSON object string.
 */
package com.syritia.erxi.manager.social.weibo.sdk.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息结构体。
 */
public class User {

	/** 字符串型的用户 UID */
	public String idstr;
	/** 性别，m：男、f：女、n：未知 */
	public String gender;
	/** 用户头像地址（大图） */
	public String avatar_large;
	/** 用户昵称 */
	public String name;

	/**
	 * 解析 JSON 数据并生成对应的对象，JSON 有误时返回 null。
	 */
	public static User parse(String jsonString) {
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			User user = new User();
			// optString turns a missing key into an empty string, so no field is null after a
			// successful parse.
			user.idstr = jsonObject.optString("idstr", "");
			user.gender = jsonObject.optString("gender", "");
			user.avatar_large = jsonObject.optString("avatar_large", "");
			user.name = jsonObject.optString("name", "");
			return user;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}

	public User(){
	}
}
