/*
 * Empty model with only a no-argument constructor.
 */
package com.syritia.erxi.manager.social.weibo.sdk.models;

/**
 * 隐私实体类，主要描述当前登录用户的隐私设置信息。 
 */
public class Privacy{
	public Privacy(){
	}
}
