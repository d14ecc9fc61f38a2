/*
 * Contract for social login and URL sharing, where each result arrives asynchronously through
 * IListener.onFinish as a success flag plus optional values.
 */
package com.syritia.erxi.manager.social;

import android.app.Activity;

public interface ISocial {

    interface IListener {
        void onFinish(Boolean success, Object... params);
    }

    void Login(Activity activity,ISocial.IListener listener);

    void shareUrl(Activity activity, String title, String description, String url, String imgUrl, boolean time_line, ISocial.IListener listener);

}
