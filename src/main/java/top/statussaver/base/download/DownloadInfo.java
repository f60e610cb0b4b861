/*
 * Describes one tracked download in a form Gson can write to and read back from preferences: which
 * engine runs it, its url, target path, engine id, size and status. The helper and its listeners
 * move status from INIT through START and PROGRESS to COMPLETED, PAUSED or ERROR. isFinished and
 * isTimeout decide whether a url needs downloading again.
 */
package top.statussaver.base.download;

import android.text.format.DateUtils;

import com.socks.library.KLog;

import java.io.File;

public class DownloadInfo {

    /**
     * Tells which engine the downloadId belongs to: a FileDownloader task id for background, a
     * DownloadManager id for system.
     */
    public static final int DOWNLOAD_TYPE_BACKGROUND = 101;
    public static final int DOWNLOAD_TYPE_SYSTEM = 102;

    public static final int DOWNLOAD_STATUS_INIT = 0;
    public static final int DOWNLOAD_STATUS_START = 1;
    public static final int DOWNLOAD_STATUS_PROGRESS = 2;
    public static final int DOWNLOAD_STATUS_COMPLETED = 3;
    public static final int DOWNLOAD_STATUS_PAUSED = 4;
    public static final int DOWNLOAD_STATUS_ERROR = 5;

    public int type;
    public int status;
    public String url;
    public String savePath;
    public long downloadId;
    public long fileSize;
    public String fileName;
    public boolean isWifiRequired;
    public long updateTime;
    public int progress;

    public DownloadInfo(int type, String url, String savePath, String fileName, boolean isWifiRequired) {
        this.status = DOWNLOAD_STATUS_INIT;
        // Stays -1 until an engine assigns an id.
        this.downloadId = -1;
        this.type = type;
        this.url = url;
        this.fileName = fileName;
        this.isWifiRequired = isWifiRequired;
        this.savePath = savePath;
        this.fileSize = 0;
        this.updateTime = System.currentTimeMillis();
        this.progress = 0;
    }

    public void start(int totalBytes) {
        status = DOWNLOAD_STATUS_START;
        fileSize = totalBytes;
    }

    /**
     * A positive id and updateTime are reset to 0 on completion; an updateTime of 0 also keeps
     * isTimeout false.
     */
    public void completed(String path, long size) {
        savePath = path;
        status = DOWNLOAD_STATUS_COMPLETED;
        fileSize = size;
        if (downloadId > 0) {
            downloadId = 0;
            updateTime = 0;
        }
    }

    /**
     * A requested name that differs from fileName is never finished, and null skips that check.
     * Otherwise the status must be COMPLETED and the file must exist with at least the recorded
     * size. For example, 1,500,000 bytes on disk against a recorded 2,000,000 is not finished, and
     * a recorded size of 0 never is.
     */
    public boolean isFinished(String realFileName) {
        if (realFileName != null && !realFileName.equals(fileName)) {
            KLog.i("isFinished change save name, " + fileName);
            return false;
        }

        File file = new File(savePath);
        KLog.e("isFinished, status: " + status + ", size:" + this.fileSize + ", real:" + file.length());
        return fileSize > 0 && status == DOWNLOAD_STATUS_COMPLETED && file.exists() && file.isFile() && file.length() >= fileSize;
    }

    /**
     * True only for an entry that has not completed and was last updated more than one hour ago;
     * updateTime 0 never times out.
     */
    public boolean isTimeout() {
        long now = System.currentTimeMillis();
        return status != DOWNLOAD_STATUS_COMPLETED && updateTime > 0 && (now - updateTime) > DateUtils.HOUR_IN_MILLIS;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUpdateTime() {
        this.updateTime = System.currentTimeMillis();
    }

    public void setDownloadId(long downloadId) {
        this.downloadId = downloadId;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getSavePath() {
        return savePath;
    }

    public boolean getIsWifiRequired() {
        return isWifiRequired;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return "DownloadInfo{" +
                "type=" + type +
                "savePath=" + savePath +
                ", url=" + url +
                ", fileSize=" + fileSize +
                ", downloadId=" + downloadId +
                '}';
    }

    /**
     * A new file name also resets size and save path, while the same name keeps them. Status and
     * progress always go back to INIT and 0.
     */
    public DownloadInfo update(String url, String savePath, String fileName, boolean isWifiRequired) {
        this.url = url;
        this.isWifiRequired = isWifiRequired;

        if (!this.fileName.equals(fileName)) {
            this.fileName = fileName;
            this.fileSize = 0;
            this.savePath = savePath;
        }

        this.status = DOWNLOAD_STATUS_INIT;
        this.progress = 0;
        return this;
    }
}
