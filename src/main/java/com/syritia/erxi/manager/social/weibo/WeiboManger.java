/*
 * Abstract Weibo manager joining the IManager lifecycle with ISocial login and sharing. It adds
 * two host hooks: onNewIntent, which carries share responses, and onActivityResult, which carries
 * login authorization results.
 */
package com.syritia.erxi.manager.social.weibo;

import android.app.Activity;
import android.content.Intent;

import com.syritia.erxi.manager.IManager;
import com.syritia.erxi.manager.social.ISocial;

public abstract class WeiboManger implements IManager, ISocial {

    public abstract void onNewIntent(Intent intent);

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    @Override
    public abstract void shareUrl(Activity activity, String title, String description, String url, String imgUrl, boolean time_line, IListener listener);

    @Override
    public abstract void Login(Activity activity, ISocial.IListener listener);

}
