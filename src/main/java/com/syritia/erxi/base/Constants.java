/*
 * Collects string constants shared across the app: the shared-preferences file name, the WeChat,
 * QQ and Weibo app identifiers, and the Weibo permission scope and OAuth redirect address.
 */
package com.syritia.erxi.base;

/**
 * constant configuration
 *
 */
public class Constants {


    /**
     *--------------------------------------------------------------------------------------------------
     * PREDERENCE DATA
     * ---------------------------------
     */
    public static final String PREDERENCE_NAME = "erxi_preference";


    /**
     *--------------------------------------------------------------------------------------------------
     * 微信/qq/signature/weibo/渠道
     * ---------------------------------
     */

    public static final String WX_APP_ID = "YOUR_WX_APP_ID";
    public static final String WX_APP_SECRET = "YOUR_WX_APP_SECRET";
    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    public static final String WEIBO_APP_ID = "YOUR_WEIBO_APP_ID";
    public static final String WEIBO_APP_SECRET = "YOUR_WEIBO_APP_SECRET";
    /**
     * The scopes form one comma-separated string with no spaces, and the pieces are joined at
     * compile time because every operand is a literal.
     */
    public static final String WEIBO_SCOPE = "email,direct_messages_read,direct_messages_write,"
            + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
            + "follow_app_official_microblog," + "invitation_write";
    public static final String WEIBO_REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";

}
