/*
 * Empty model with only a no-argument constructor.
 */
package com.syritia.erxi.manager.social.weibo.sdk.models;

/**
 * 提醒数目实体类，主要描述当前登录用户的各种消息提醒数。
 */
public class Remind {
	public Remind(){
	}
}
