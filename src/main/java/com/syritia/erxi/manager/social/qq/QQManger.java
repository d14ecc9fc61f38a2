/*
 * Abstract QQ manager joining the IManager lifecycle with ISocial login and sharing. It adds an
 * onActivityResult hook through which the host activity hands activity results back to the
 * subclass.
 */
package com.syritia.erxi.manager.social.qq;

import android.app.Activity;
import android.content.Intent;

import com.syritia.erxi.manager.IManager;
import com.syritia.erxi.manager.social.ISocial;

public abstract class QQManger implements IManager ,ISocial{

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    @Override
    public abstract void Login(Activity activity, ISocial.IListener listener);

    @Override
    public abstract void shareUrl(Activity activity, String title, String description, String url, String imgUrl, boolean time_line, ISocial.IListener listener);

}
