/*
 * Lazily built, process-wide registry of manager instances keyed by Class.toString(). Construction
 * creates the five known managers and runs doCreate on each. getManager looks up the key and casts
 * the instance to the requested type, throwing for classes it cannot build. onDestory runs
 * doDestroy on each manager, then drops the map and the singleton, so the next getInstance starts
 * afresh.
 */
package com.syritia.erxi.manager;

import com.syritia.erxi.manager.social.qq.QQManger;
import com.syritia.erxi.manager.social.qq.QQMangerImpl;
import com.syritia.erxi.manager.social.weibo.WeiboManagerImpl;
import com.syritia.erxi.manager.social.weibo.WeiboManger;
import com.syritia.erxi.manager.social.weichat.WechatManger;
import com.syritia.erxi.manager.social.weichat.WechatMangerImpl;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ManagerFactory {
    /**
     * Volatile, so the double-checked locking in getInstance hands other threads a fully
     * constructed factory.
     */
    private volatile static ManagerFactory instance = null;
    private HashMap<String, IManager> cache;

    public static ManagerFactory getInstance() {
        if (instance == null) {
            synchronized (ManagerFactory.class) {
                if (instance == null) {
                    instance = new ManagerFactory();
                }
            }
        }
        return instance;
    }

    /**
     * Keys are Class.toString() values, e.g. "class com.syritia.erxi.manager.DialogShowManager"; a
     * key not among the five leaves the map unchanged.
     */
    private void createManager(String className) {
        if (className != null) {
            if (className.equals(WechatManger.class.toString())) {
                cache.put(className, new WechatMangerImpl());
            } else if (className.equals(WeiboManger.class.toString())) {
                cache.put(className, new WeiboManagerImpl());
            } else if (className.equals(QQManger.class.toString())) {
                cache.put(className, new QQMangerImpl());
            } else if (className.equals(UpgraderManger.class.toString())) {
                cache.put(className, new UpgraderManger());
            } else if (className.equals(DialogShowManager.class.toString())) {
                cache.put(className, new DialogShowManager());
            }
        }
    }


    private ManagerFactory() {
        init();
    }

    private void init() {
        cache = new HashMap<String, IManager>(10);
        createManager(WechatManger.class.toString());
        createManager(WeiboManger.class.toString());
        createManager(QQManger.class.toString());
        createManager(UpgraderManger.class.toString());
        createManager(DialogShowManager.class.toString());

        Set<Map.Entry<String, IManager>> entries = cache.entrySet();
        for (Map.Entry<String, IManager> entry : entries) {
            if (entry.getValue() != null) {
                entry.getValue().doCreate();
            }
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T getManager(Class<T> mClass) {
        if (null == mClass)
            return null;
        final String key = mClass.toString();
        // The map is null only after onDestory has run on this same object; init rebuilds it and
        // runs doCreate again on every manager.
        if (cache == null) {
            init();
        }

        IManager ret = cache.get(key);
        // init already holds every buildable manager, so a miss normally means an unknown class,
        // and createManager then adds nothing.
        if (ret == null) {
            createManager(key);
            ret = cache.get(key);
        }

        if (ret == null) {
            throw new NullPointerException("no such manager:" + key);
        }
        // Unchecked cast: the stored object must implement T, or the caller's assignment throws
        // ClassCastException.
        return (T) ret;


    }

    public void onDestory() {
        if (cache != null) {
            Set<Map.Entry<String, IManager>> entries = cache.entrySet();
            for (Map.Entry<String, IManager> entry : entries) {
                if (entry.getValue() != null) {
                    entry.getValue().doDestroy();
                }
            }
            cache.clear();
            cache = null;
        }
        instance = null;
    }


}
