/*
 * Holds one download's identity, target file and progress, and runs the transfer on whatever
 * thread calls run(). A run reports through the listener in order: onPrepare, onStart,
 * onDownloading for each chunk written, then one end callback chosen by finish(), which first
 * saves the task through the manager. A file already complete skips straight to that end callback.
 * The progress fields are volatile so other threads can read status and percent while a run writes
 * them. listener and manager are used without null checks, so both must be set before run().
 */
package com.syritia.erxi.integratelibs.downloader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One HTTP(S) transfer of url into fileDirName/fileBaseName. A run resumes a partial file with a
 * Range request; cancel() stops it and it reports onPause with status CANCEL.
 */
public class DownloadTask implements Runnable {
    private String id;
    private String url;
    private String fileDirName;
    private String fileBaseName;
    private volatile int downloadStatus = DownloadStatus.DOWNLOAD_STATUS_INIT;
    private volatile long totalSize;
    private volatile long completedSize;

    private volatile boolean canceled;
    volatile DownloadTaskListener listener;
    DownloadManager manager;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFileDirName() {
        return fileDirName;
    }

    public void setFileDirName(String fileDirName) {
        this.fileDirName = fileDirName;
    }

    public String getFileBaseName() {
        return fileBaseName;
    }

    public void setFileBaseName(String fileBaseName) {
        this.fileBaseName = fileBaseName;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public long getTotalSize() {
        return totalSize;
    }

    void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    long getCompletedSize() {
        return completedSize;
    }

    void setCompletedSize(long completedSize) {
        this.completedSize = completedSize;
    }

    /**
     * Zero while the length is unknown (total 0); e.g. 2500 of 10000 bytes gives 25.0.
     */
    public float getPercent() {
        return totalSize > 0 ? completedSize * 100f / totalSize : 0;
    }

    public File getFile() {
        return new File(fileDirName, fileBaseName);
    }

    boolean isCanceled() {
        return canceled;
    }

    /**
     * The running transfer stops after the read under way.
     */
    public void cancel() {
        canceled = true;
    }

    /**
     * Runs are serialised on the task, so a restart waits for a cancelled run to end.
     */
    @Override
    public synchronized void run() {
        // Clears the flag an earlier cancelled run left set, so this run can proceed.
        canceled = false;
        File file = getFile();
        // A finished file is reported again without a transfer.
        if (totalSize > 0 && completedSize == totalSize && file.length() == totalSize) {
            finish(DownloadStatus.DOWNLOAD_STATUS_COMPLETED, 0);
            return;
        }
        downloadStatus = DownloadStatus.DOWNLOAD_STATUS_PREPARE;
        listener.onPrepare(this);

        RandomAccessFile out = null;
        HttpURLConnection conn = null;
        try {
            // Resumes from the smaller of the recorded progress and the bytes on disk; e.g.
            // completedSize 5000 with a 4096-byte file gives start 4096 and "Range: bytes=4096-".
            long start = file.exists() ? Math.min(completedSize, file.length()) : 0;
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            if (start > 0) {
                conn.setRequestProperty("Range", "bytes=" + start + "-");
            }
            int code = conn.getResponseCode();
            // A 404 ends as an error with its own code and no exception; the finally block still
            // disconnects.
            if (code == HttpURLConnection.HTTP_NOT_FOUND) {
                finish(DownloadStatus.DOWNLOAD_STATUS_ERROR, DownloadTaskListener.DOWNLOAD_ERROR_FILE_NOT_FOUND);
                return;
            }
            // 206 keeps start; any code other than 200 fails through the catch below with the I/O
            // error code.
            if (code != HttpURLConnection.HTTP_PARTIAL) {
                if (code != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + code);
                }
                // The server sent the whole file.
                start = 0;
            }
            // -1 means an unknown length, stored as total 0; otherwise total is start plus the
            // remaining bytes, e.g. 4096 + 6000 = 10096.
            long length = conn.getContentLengthLong();
            completedSize = start;
            totalSize = length < 0 ? 0 : start + length;
            downloadStatus = DownloadStatus.DOWNLOAD_STATUS_START;
            listener.onStart(this);

            out = new RandomAccessFile(file, "rw");
            // Cuts the file back to start, dropping bytes past the resume point, or every byte
            // after a 200.
            out.setLength(start);
            out.seek(start);
            InputStream in = conn.getInputStream();
            downloadStatus = DownloadStatus.DOWNLOAD_STATUS_DOWNLOADING;
            byte[] buffer = new byte[8192];
            int n = 0;
            // canceled is tested before each read, so when the loop stops on a cancel n still
            // holds the last chunk's count (0 if no read ran).
            while (!canceled && (n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                completedSize += n;
                listener.onDownloading(this);
            }
            // Only a read of -1 means the stream ended; any other n means a cancel, which the
            // catch turns into CANCEL.
            if (n != -1) {
                throw new IOException("canceled");
            }
            // Makes the total match what arrived, which also fills it in when the length was
            // unknown.
            totalSize = completedSize;
            finish(DownloadStatus.DOWNLOAD_STATUS_COMPLETED, 0);
        } catch (IOException e) {
            // The canceled flag picks the outcome: CANCEL reaches onPause, anything else is ERROR
            // with the I/O code.
            finish(canceled ? DownloadStatus.DOWNLOAD_STATUS_CANCEL : DownloadStatus.DOWNLOAD_STATUS_ERROR,
                    DownloadTaskListener.DOWNLOAD_ERROR_IO_ERROR);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Saves before any callback, so the stored status already matches what the listener hears.
     */
    private void finish(int status, int errorCode) {
        downloadStatus = status;
        manager.saveTask(this);
        if (status == DownloadStatus.DOWNLOAD_STATUS_COMPLETED) {
            // A finished task leaves the current list; a later add finds it in the database.
            manager.getCurrentTaskList().remove(id);
            listener.onCompleted(this);
        } else if (status == DownloadStatus.DOWNLOAD_STATUS_CANCEL) {
            listener.onPause(this);
        } else {
            listener.onError(this, errorCode);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DownloadTask)) {
            return false;
        }
        DownloadTask t = (DownloadTask) o;
        return eq(id, t.id) && eq(url, t.url) && eq(fileDirName, t.fileDirName) && eq(fileBaseName, t.fileBaseName);
    }

    @Override
    public int hashCode() {
        // Uses only id, which agrees with equals because equal tasks share an id.
        return id == null ? 0 : id.hashCode();
    }

    /**
     * Null-safe comparison: two nulls count as equal.
     */
    private static boolean eq(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
