/*
 * Drives app-package and UI-bundle upgrades through the download manager. doUpgradeTask builds a
 * task named after the expected MD5 and attaches a listener that reports each state as a local
 * ACTION_UPGRADE broadcast. On completion the listener checks the MD5 and, for packages, the
 * signature, the version and, when asked, the channel. It then records the result in shared
 * preferences and, for packages, passes the file to FileUtils.Open. PauseTask and NetWorkChange
 * stop and restart tasks, asking for confirmation through DialogShowManager before resuming away
 * from Wi-Fi. Every dialog is built inside a runnable posted to the UI thread, as ShowDialog
 * requires.
 */
package com.syritia.erxi.manager;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;

import com.facebook.infer.annotation.Assertions;
import com.facebook.react.bridge.ReadableMap;
import com.syritia.erxi.BuildConfig;
import com.syritia.erxi.MainController;
import com.syritia.erxi.base.Constants;
import com.syritia.erxi.base.utils.DLog;
import com.syritia.erxi.base.utils.FileUtils;
import com.syritia.erxi.base.utils.KNetUtils;
import com.syritia.erxi.base.utils.KSystemUtils;
import com.syritia.erxi.base.utils.ThreadUtils;
import com.syritia.erxi.integratelibs.downloader.DownloadManager;
import com.syritia.erxi.integratelibs.downloader.DownloadStatus;
import com.syritia.erxi.integratelibs.downloader.DownloadTask;
import com.syritia.erxi.integratelibs.downloader.DownloadTaskListener;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class UpgraderManger implements IManager {
    /**
     * Simple name of the class that encloses the anonymous object, i.e. "UpgraderManger", used as
     * the log tag.
     */
    private static final String TAG = new Object() {}.getClass().getEnclosingClass().getSimpleName();
    /**
     * The unsigned shift clears the top bit of the hash, so ID is never negative.
     */
    public static final long ID = KSystemUtils.superFastHash(TAG) >>> 1;

    @Override
    public void doCreate() {

    }

    @Override
    public void doDestroy() {

    }

    /**
     * pause=true stops a running task through cancel, and pause=false restarts a task that is not
     * running. The other two combinations, and an unknown task id, do nothing.
     */
    public void PauseTask(final Context context, String task_id, boolean pause) {
        final DownloadManager dmgr = DownloadManager.getInstance(context.getApplicationContext());
        DownloadTask task = dmgr.getTaskById(task_id);
        if (task == null) {
            return;
        }
        if (task.getDownloadStatus() == DownloadStatus.DOWNLOAD_STATUS_DOWNLOADING && pause)
        {
            task.cancel();
            return;
        }

        if (task.getDownloadStatus() != DownloadStatus.DOWNLOAD_STATUS_DOWNLOADING && !pause) {
            // On Wi-Fi the task restarts at once; on any other network the user must confirm
            // first.
            if (KNetUtils.getNetworkState(context) == ConnectivityManager.TYPE_WIFI) {
                dmgr.startTask(task_id);
            } else {
                final DownloadTask _task = task;
                // Posted because ShowDialog asserts that it runs on the UI thread.
                ThreadUtils.postOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogInterface.OnClickListener li = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    // The positive button restarts the task and then falls through
                                    // to default; the neutral button only dismisses the dialog.
                                    case Dialog.BUTTON_POSITIVE: {
                                        dmgr.startTask(_task.getId());
                                    }
                                    default:
                                        break;
                                }
                                dialog.dismiss();
                            }
                        };
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle("提示：");
                        builder.setMessage("非WIFI环境，是否继续下载？");
                        builder.setPositiveButton("继续", li);
                        builder.setNeutralButton("取消", li);
                        DialogShowManager alert_manager = ManagerFactory.getInstance().getManager(DialogShowManager.class);
                        // Forced, so this prompt replaces any dialog already showing.
                        alert_manager.ShowDialog(builder.create(), true);
                    }
                    });
            }
        }
    }

    /**
     * Reacts to a connectivity change by stopping every running task, then restarting tasks
     * according to the network type.
     */
    public void NetWorkChange(final Context context) {
        final DownloadManager dmgr = DownloadManager.getInstance(context.getApplicationContext());
        Map<String, DownloadTask> tasks = dmgr.getCurrentTaskList();
        if (tasks.isEmpty()) {
            return;
        }

        for (Map.Entry<String, DownloadTask> entry : tasks.entrySet()) {
            DownloadTask task = entry.getValue();
            if (task.getDownloadStatus() == DownloadStatus.DOWNLOAD_STATUS_DOWNLOADING) {
                task.cancel();
            }
        }

        // Off Wi-Fi, only tasks whose file name ends in ".apk" get a prompt; bundle tasks stay
        // stopped here.
        if (KNetUtils.getNetworkState(context) != ConnectivityManager.TYPE_WIFI) {
            for (Map.Entry<String, DownloadTask> entry : tasks.entrySet()) {
                DownloadTask task = entry.getValue();
                if (task.getFileBaseName().endsWith(".apk")) {
                    final DownloadTask _task = task;
                    ThreadUtils.postOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogInterface.OnClickListener li = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case Dialog.BUTTON_POSITIVE: {
                                            dmgr.startTask(_task.getId());
                                        }
                                        default:
                                            break;
                                    }
                                    dialog.dismiss();
                                }
                            };
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setTitle("提示：");
                            builder.setMessage("非WIFI环境，是否继续下载？");
                            builder.setPositiveButton("继续", li);
                            builder.setNeutralButton("取消", li);
                            DialogShowManager alert_manager = ManagerFactory.getInstance().getManager(DialogShowManager.class);
                            // Not forced: with two package tasks, the first posted prompt shows,
                            // and the second finds a dialog already tracked and is dropped.
                            alert_manager.ShowDialog(builder.create(), false);
                        }
                    });
                }
            }
        } else {
            // On Wi-Fi, every task in the list is restarted, whatever its status before the stop
            // above.
            for (Map.Entry<String, DownloadTask> entry : tasks.entrySet()) {
                DownloadTask task = entry.getValue();
                dmgr.startTask(task.getId());
            }
        }
    }

    /**
     * All three keys must be present, or the call silently does nothing; check_channel is read
     * only for app upgrades and defaults to true.
     */
    public void doUpgradeTask(final Context context, ReadableMap params){
        if (!params.hasKey("app_upgrade") ||
            !params.hasKey("url")  ||
            !params.hasKey("md5") )
        {
            return;
        }
        final boolean app_upgrade = params.getBoolean("app_upgrade");
        final String url = params.getString("url");
        final String md5 = params.getString("md5");

        final boolean check_channel;
        if (app_upgrade && params.hasKey("check_channel")) {
            check_channel = params.getBoolean("check_channel");
        } else {
            check_channel = true;
        }


        // The file name, which DownloadFile also uses as the task id, is the MD5 plus an
        // extension; e.g. md5 "abc" with app_upgrade true gives "abc.apk".
        DownloadFile(context, url, md5 + (app_upgrade? ".apk": ".jsbundle"), new DownloadTaskListener() {
            @Override
            public void onPrepare(DownloadTask task) {
                // Every callback sends ACTION_UPGRADE with app_upgrade, url, name, status and id.
                // name is the URL's last path segment, e.g. a path ending in "/files/update.apk"
                // gives "update.apk".
                Intent i = new Intent(MainController.ACTION_UPGRADE);
                i.putExtra("app_upgrade", app_upgrade);
                i.putExtra("url", url);
                i.putExtra("name", Uri.parse(url).getLastPathSegment());
                i.putExtra("status", task.getDownloadStatus());
                i.putExtra("id", task.getId());
                LocalBroadcastManager.getInstance(context).sendBroadcast(i);
            }

            @Override
            public void onStart(DownloadTask task) {
                Intent i = new Intent(MainController.ACTION_UPGRADE);
                i.putExtra("app_upgrade", app_upgrade);
                i.putExtra("url", url);
                i.putExtra("name", Uri.parse(url).getLastPathSegment());
                i.putExtra("status", task.getDownloadStatus());
                i.putExtra("id", task.getId());
                LocalBroadcastManager.getInstance(context).sendBroadcast(i);
            }

            @Override
            public void onDownloading(DownloadTask task) {
                Intent i = new Intent(MainController.ACTION_UPGRADE);
                i.putExtra("app_upgrade", app_upgrade);
                i.putExtra("url", url);
                i.putExtra("name", Uri.parse(url).getLastPathSegment());
                // From onDownloading on, progress and size are added to the broadcast.
                i.putExtra("progress", task.getPercent());
                i.putExtra("size", task.getTotalSize());
                i.putExtra("status", task.getDownloadStatus());
                i.putExtra("id", task.getId());
                LocalBroadcastManager.getInstance(context).sendBroadcast(i);
            }

            @Override
            public void onPause(DownloadTask task) {
                Intent i = new Intent(MainController.ACTION_UPGRADE);
                i.putExtra("app_upgrade", app_upgrade);
                i.putExtra("url", url);
                i.putExtra("name", Uri.parse(url).getLastPathSegment());
                i.putExtra("progress", task.getPercent());
                i.putExtra("size", task.getTotalSize());
                i.putExtra("status", task.getDownloadStatus());
                i.putExtra("id", task.getId());
                LocalBroadcastManager.getInstance(context).sendBroadcast(i);
            }

            @Override
            public void onCompleted(DownloadTask task) {
                // Exact string match, so the expected MD5 must be in the same text format, letter
                // case included, as the one fileMD5String returns.
                boolean md5_ok = md5.equals(KSystemUtils.fileMD5String(task.getFile()));
                Intent i = new Intent(MainController.ACTION_UPGRADE);
                i.putExtra("app_upgrade", app_upgrade);
                i.putExtra("url", url);
                i.putExtra("name", Uri.parse(url).getLastPathSegment());
                i.putExtra("progress", task.getPercent());
                i.putExtra("size", task.getTotalSize());
                i.putExtra("status", task.getDownloadStatus());
                i.putExtra("id", task.getId());
                // Sent before the checks below, so receivers learn the MD5 outcome here; a later
                // signature failure sends nothing more.
                i.putExtra("file_ok", md5_ok);
                i.putExtra("file_path", task.getFile().getPath());
                LocalBroadcastManager.getInstance(context).sendBroadcast(i);
                DLog.i(TAG, "File : " + task.getFile().getPath() + " md5 Check: " + (md5_ok ?"Pass":"error"));
                // On an MD5 mismatch nothing is saved; package upgrades also show an alert, forced
                // over any current dialog.
                if (!md5_ok) {
                    if (app_upgrade) {
                        ThreadUtils.postOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DialogInterface.OnClickListener li = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            default:
                                                break;
                                        }
                                        dialog.dismiss();
                                    }
                                };
                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                builder.setTitle("提示：");
                                builder.setMessage("文件校验失败!");
                                builder.setPositiveButton("确定", li);
                                DialogShowManager alert_manager = ManagerFactory.getInstance().getManager(DialogShowManager.class);
                                alert_manager.ShowDialog(builder.create(), true);
                            }
                        });
                    }
                    return;
                }

                final SharedPreferences sp = context.getSharedPreferences(Constants.PREDERENCE_NAME, Context.MODE_PRIVATE);
                SharedPreferences.Editor ed = sp.edit();
                if (app_upgrade) {
                    // A package that fails this check is neither recorded nor opened, and no
                    // further broadcast reports it.
                    boolean sig_valid = CheckAPKSignatureVialid(context, task.getFile(), check_channel);
                    DLog.i(TAG, "Sigture Check: " + (sig_valid ?"Pass":"error"));
                    if (!sig_valid) {
                        return;
                    }

                    // This stores the running version, not one read from the downloaded package.
                    ed.putString("app_version", BuildConfig.VERSION_NAME);
                    // Only a package that passes both checks is opened.
                    FileUtils.Open(context, Assertions.assertNotNull(task.getFile()).getPath());
                } else {
                    // Bundle downloads record their path and the verified MD5 instead.
                    ed.putString("ui_path", task.getFile().getPath());
                    ed.putString("ui_md5", md5);
                }
                // commit writes synchronously on the calling thread.
                ed.commit();
            }

            @Override
            public void onError(DownloadTask task, int errorCode) {
                // Same fields as a progress update; the status carries the outcome.
                Intent i = new Intent(MainController.ACTION_UPGRADE);
                i.putExtra("app_upgrade", app_upgrade);
                i.putExtra("url", url);
                i.putExtra("name", Uri.parse(url).getLastPathSegment());
                i.putExtra("progress", task.getPercent());
                i.putExtra("size", task.getTotalSize());
                i.putExtra("status", task.getDownloadStatus());
                i.putExtra("id", task.getId());
                LocalBroadcastManager.getInstance(context).sendBroadcast(i);

            }
        });
    }

    /**
     * True only if the file exists and parses as a package with the running app's package name, a
     * strictly higher versionCode and an equal signature array. When check_channel is set, the
     * channel meta-data value must also be equal. Example: with the running versionCode at 20, an
     * archive at 20 is rejected and one at 21 is accepted if the rest match.
     */
    private boolean CheckAPKSignatureVialid(Context context, File file, boolean check_channel) {
        if (!Assertions.assertNotNull(file).exists()) {
            return false;
        }

        try {
            PackageManager pm = context.getPackageManager();
            int flag  = PackageManager.GET_SIGNATURES;
            // Meta-data is requested only when the channel comparison needs it.
            flag |= (check_channel? PackageManager.GET_META_DATA: 0);
            PackageInfo info = pm.getPackageArchiveInfo(file.getPath(), flag);
            if (info == null) {
                return false;
            }

            PackageInfo curInfo = pm.getPackageInfo(context.getPackageName(), flag);
            if (curInfo == null ||
                !curInfo.packageName.equals(info.packageName) ||
                curInfo.versionCode > info.versionCode ||
                curInfo.versionCode == info.versionCode) {
                return  false;
            }

            // Arrays.equals compares element by element, so both the count and the order of the
            // signatures must match.
            if (!Arrays.equals(info.signatures, curInfo.signatures)) {
                return false;
            }

            if (!check_channel) {
                return true;
            }

            Bundle metaData = Assertions.assertNotNull(info.applicationInfo).metaData;
            Bundle curMetaData = Assertions.assertNotNull(curInfo.applicationInfo).metaData;
            // A missing meta-data bundle, or a missing channel in the running app, ends in the
            // catch as false; a missing archive channel simply fails equals.
            String channel = Assertions.assertNotNull(metaData).getString("UMENG_CHANNEL");
            String curChannel = Assertions.assertNotNull(curMetaData).getString("UMENG_CHANNEL");
            return Assertions.assertNotNull(curChannel).equals(channel);

        } catch (Exception | AssertionError exception) {
            return false;
        }
    }

    /**
     * The task id and the file name are both file_base_name, and the file goes in the app's
     * external downloads directory.
     */
    private static void DownloadFile(Context context, final String url, final String file_base_name, DownloadTaskListener listener) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // No download without the external storage.
        if (dir == null) {
            // The listener is never called in this case, so no broadcast reports the skipped
            // download.
            return;
        }
        // Loads the saved tasks, so that a stored task with this id that equals the new task is
        // handed to the manager instead of a fresh object.
        List<DownloadTask> tasks = DownloadManager.getInstance(context.getApplicationContext()).loadAllDownloadTaskFromDB();
        DownloadTask task = new DownloadTask();
        task.setId(file_base_name);
        task.setFileDirName(dir.getPath());
        task.setFileBaseName(file_base_name);
        task.setUrl(url);

        if (tasks != null) {
            for (DownloadTask t : tasks) {
                if (t.getId().equals(file_base_name)) {
                    if (t.equals(task)) {
                        task = t;
                        break;
                    }
                }
            }
        }
        DownloadManager.getInstance(context.getApplicationContext()).addDownloadTask(task, listener);
    }
}
