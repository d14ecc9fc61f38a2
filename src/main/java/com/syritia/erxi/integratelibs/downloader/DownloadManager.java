package com.syritia.erxi.integratelibs.downloader;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Keeps download tasks in SQLite and runs their transfers on background threads. The current
 * task list holds the unfinished tasks added in this run, by id.
 */
public class DownloadManager {
    private static DownloadManager sInstance;

    private final SQLiteDatabase mDB;
    private final Map<String, DownloadTask> mCurrentTaskList = new ConcurrentHashMap<String, DownloadTask>();
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();

    private DownloadManager(Context context) {
        mDB = context.openOrCreateDatabase("download.db", Context.MODE_PRIVATE, null);
        mDB.execSQL("CREATE TABLE IF NOT EXISTS download_task (id TEXT PRIMARY KEY, url TEXT, dir TEXT, "
                + "name TEXT, status INTEGER, total_size INTEGER, completed_size INTEGER)");
    }

    public static synchronized DownloadManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DownloadManager(context);
        }
        return sInstance;
    }

    public List<DownloadTask> loadAllDownloadTaskFromDB() {
        List<DownloadTask> tasks = new ArrayList<DownloadTask>();
        Cursor c = mDB.rawQuery("SELECT id, url, dir, name, status, total_size, completed_size FROM download_task", null);
        try {
            while (c.moveToNext()) {
                DownloadTask task = new DownloadTask();
                task.setId(c.getString(0));
                task.setUrl(c.getString(1));
                task.setFileDirName(c.getString(2));
                task.setFileBaseName(c.getString(3));
                task.setDownloadStatus(c.getInt(4));
                task.setTotalSize(c.getLong(5));
                task.setCompletedSize(c.getLong(6));
                tasks.add(task);
            }
        } finally {
            c.close();
        }
        return tasks;
    }

    void saveTask(DownloadTask task) {
        mDB.execSQL("INSERT OR REPLACE INTO download_task (id, url, dir, name, status, total_size, completed_size) "
                + "VALUES (?, ?, ?, ?, ?, ?, ?)", new Object[] {task.getId(), task.getUrl(), task.getFileDirName(),
                task.getFileBaseName(), task.getDownloadStatus(), task.getTotalSize(), task.getCompletedSize()});
    }

    /**
     * A task of the same id that is still in the list is taken up with the new listener, so a
     * file never has two transfers.
     */
    public void addDownloadTask(DownloadTask task, DownloadTaskListener listener) {
        DownloadTask current = mCurrentTaskList.putIfAbsent(task.getId(), task);
        if (current != null) {
            task = current;
        }
        task.listener = listener;
        task.manager = this;
        saveTask(task);
        startTask(task.getId());
    }

    /**
     * A task that is already under way is left alone unless it has been cancelled, in which case
     * the new run waits for the old one to end.
     */
    public void startTask(String id) {
        DownloadTask task = mCurrentTaskList.get(id);
        if (task == null) {
            return;
        }
        synchronized (mCurrentTaskList) {
            int status = task.getDownloadStatus();
            if (!task.isCanceled() && (status == DownloadStatus.DOWNLOAD_STATUS_PREPARE
                    || status == DownloadStatus.DOWNLOAD_STATUS_START
                    || status == DownloadStatus.DOWNLOAD_STATUS_DOWNLOADING)) {
                return;
            }
            task.setDownloadStatus(DownloadStatus.DOWNLOAD_STATUS_PREPARE);
        }
        mExecutor.execute(task);
    }

    public DownloadTask getTaskById(String id) {
        return mCurrentTaskList.get(id);
    }

    public Map<String, DownloadTask> getCurrentTaskList() {
        return mCurrentTaskList;
    }
}
