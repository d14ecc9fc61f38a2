/*
 * Hands Runnables to one process-wide executor that is created at class load and never shut down.
 */
package com.syritia.erxi.base.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台线程：所有任务按提交顺序在同一个线程上执行
 */
public class BackgroundHandler {

    private static final ExecutorService sBackThread = Executors.newSingleThreadExecutor();

    public static void PostOnBackThread(Runnable r) {
        sBackThread.execute(r);
    }
}
