/*
 * Integer codes for a download task's status, running from INIT at -1 to COMPLETED at 5;
 * UpgraderManger checks for DOWNLOADING and forwards the raw code in its broadcasts.
 */
package com.syritia.erxi.integratelibs.downloader;

public class DownloadStatus {
    public static final int DOWNLOAD_STATUS_INIT        = -1;
    public static final int DOWNLOAD_STATUS_PREPARE     = 0;
    public static final int DOWNLOAD_STATUS_START       = 1;
    public static final int DOWNLOAD_STATUS_DOWNLOADING = 2;
    public static final int DOWNLOAD_STATUS_CANCEL      = 3;
    public static final int DOWNLOAD_STATUS_ERROR       = 4;
    public static final int DOWNLOAD_STATUS_COMPLETED   = 5;
}
