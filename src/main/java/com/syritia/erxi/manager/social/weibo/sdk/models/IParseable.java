/*
 * Contract for building a model from JSON text or a JSONObject.
 */
package com.syritia.erxi.manager.social.weibo.sdk.models;

import org.json.JSONObject;

public interface IParseable {
	public Object parse(String jsonString);
	public Object parse(JSONObject jsonObject);
}
