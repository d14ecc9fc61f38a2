/*
 * Model holding one tag field; parse returns null for a null object, otherwise a new instance
 * whose tag stays unset.
 */
package com.syritia.erxi.manager.social.weibo.sdk.models;

import org.json.JSONObject;

/**
 * 标签分组实体类。  
 */ 
public class GroupTag {

	/** 标签组编号 */
	public String tag;
	
	/**
	 * 解析 JSON 数据并生成对应的对象。
	 */
	public static GroupTag parse(JSONObject jsonObject) { 
		if (null == jsonObject) { return null; }
		
		// 生成一个实例 
		GroupTag groupTag = new GroupTag();
		return groupTag;
	}
	
	public GroupTag(){
		
	}
}
