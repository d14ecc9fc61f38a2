/*
 * Callbacks for a download task's progress through its states, plus two negative error codes for
 * onError.
 */
package com.syritia.erxi.integratelibs.downloader;

public interface DownloadTaskListener {
    int DOWNLOAD_ERROR_FILE_NOT_FOUND   = -1;
    int DOWNLOAD_ERROR_IO_ERROR         = -2;

    void onPrepare(DownloadTask task);
    void onStart(DownloadTask task);
    void onDownloading(DownloadTask task);
    void onPause(DownloadTask task);
    void onCompleted(DownloadTask task);
    void onError(DownloadTask task, int errorCode);
}
