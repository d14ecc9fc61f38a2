/*
 * Base for parseable models: the string overload builds a JSONObject and delegates to the object
 * overload, which subclasses override.
 */
package com.syritia.erxi.manager.social.weibo.sdk.models;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AbsDataObject implements IParseable {
	public AbsDataObject(){
	}

	@Override
	public Object parse(String jsonString) {
		Object result = null;

		// Empty or malformed text yields null.
		if (!TextUtils.isEmpty(jsonString)) {
			try {
				JSONObject jsonObject = new JSONObject(jsonString);
				result = parse(jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	@Override
	public Object parse(JSONObject jsonObject) {
		return null;
	}
}
