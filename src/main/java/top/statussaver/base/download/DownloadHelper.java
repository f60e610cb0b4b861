/*
 * Keeps one shared list of downloads, saved as JSON in preferences, and runs each one through
 * either FileDownloader (background type) or the platform DownloadManager (system type). Starting
 * a download creates a DownloadInfo, stores the engine's id on it and saves the list.
 * FileDownloader callbacks on TaskListener and DownloadManager completion broadcasts then update
 * that same record. System downloads are also tracked in systemDownloadIds, which a content
 * observer polls every five seconds until the set is empty and the observer unregisters itself.
 * The constructor restores unfinished entries and trims the download folder. onDestroy pauses
 * work, saves, drops the context and forces a trim.
 */
package top.statussaver.base.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection;
import com.liulishuo.filedownloader.util.FileDownloadLog;
import com.socks.library.KLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import top.statussaver.base.App;
import top.statussaver.base.R;
import top.statussaver.base.firebase.FirebaseEvent;
import top.statussaver.base.utils.PreferenceUtil;
import top.statussaver.base.utils.SystemUtils;

public class DownloadHelper {

    /**
     * Created lazily by getInstance, so the context passed on the first call is the one kept for
     * the life of the instance.
     */
    public static DownloadHelper instance;
    public Context context;

    /**
     * Every tracked download of both types, matched by url or by engine id. It is a copy-on-write
     * list, so callbacks and the poll thread can iterate while entries are added or removed.
     */
    public List<DownloadInfo> downloads;
    /**
     * DownloadManager ids still being followed; the observer and its poll stay alive only while
     * this holds at least one id.
     */
    public List<Long> systemDownloadIds = new CopyOnWriteArrayList<>();

    public CompleteReceiver receiver;
    public String downloadDir;

    public DownloadObserver observer;
    /**
     * Bound to the looper of the thread that creates the helper, and used only to deliver
     * DownloadObserver change callbacks there.
     */
    public Handler downLoadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * Each DownloadObserver creates a new one and unregisterObserver shuts it down, so it runs
     * only while an observer is registered.
     */
    public ScheduledExecutorService scheduler;
    public Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            //刷新DB
            DownloadInfo downloadInfo;
            // Works on a copy of the ids, because updateSystemStatus removes an id whose
            // DownloadManager row has disappeared.
            for (long downloadId : new ArrayList<>(systemDownloadIds)) {
                downloadInfo = findInfoById(downloadId);
                if (downloadInfo == null) {
                    continue;
                }

                updateSystemStatus(downloadInfo);
            }

            // Once no system download is left, stop observing, which also ends this poll.
            if (systemDownloadIds.size() == 0) {
                unregisterObserver();
            }
        }
    };

    public TaskListener listener = new TaskListener();

    public static synchronized DownloadHelper getInstance(Context context) {
        if (null == instance) {
            instance = new DownloadHelper(context);
        }
        return instance;
    }

    /**
     * Must run before any download call. It configures FileDownloader with 15 second connect and
     * read timeouts, then builds the singleton, which restores saved downloads.
     */
    public static void init(Context context) {
        FileDownloadLog.NEED_LOG = false; // 关闭log
        FileDownloader.setupOnApplicationOnCreate(App.getInstance())
                .connectionCreator(new FileDownloadUrlConnection.Creator(new FileDownloadUrlConnection.Configuration()
                        .connectTimeout(15000) // set connection timeout.
                        .readTimeout(15000) // set read timeout.
                ))
                .commit();

        getInstance(context);
    }

    public DownloadHelper(Context context) {
        // loadSavedDownloads never returns null, so on a first run the list starts empty.
        downloads = new CopyOnWriteArrayList<>(loadSavedDownloads(context));
        downloadDir = SystemUtils.getAppDownloadDir(context);
        this.context = context;
        KLog.i("start DownloadHelper, " + downloads.size());


        // Restoring can replace entries in downloads and can register the observer and receiver,
        // so context must already be set here.
        if (downloads.size() > 0) {
            restoreDownloads(downloads);
        }

        // Deletes files in the folder that belong to no tracked entry and are not .temp files;
        // kept files are deleted oldest first only once the folder reaches 100 MB.
        cleanCache(100, downloadDir, false);
    }

    /**
     * Skips the call when the url already has a finished file under this name, or a transfer in
     * progress that was updated within the last hour. In every other case an earlier entry for the
     * url is dropped and a fresh entry replaces it.
     */
    public void downloadBackground(String downloadUrl, String fileName, boolean needUseWifi) {
        DownloadInfo sameInfo = findInfoByUrl(downloadUrl);
        // Example: an entry still in PROGRESS but last updated two hours ago counts as timed out,
        // so it is restarted.
        if (sameInfo != null && (sameInfo.isFinished(fileName) || (sameInfo.status == DownloadInfo.DOWNLOAD_STATUS_PROGRESS && !sameInfo.isTimeout()))) {
            KLog.e("downloadBackground running or complete, status:" + sameInfo.status + ", " + fileName);
            return;
        }

        if (sameInfo != null) {
            downloads.remove(sameInfo);
            // The engine status of the replaced task is only logged.
            int status = FileDownloader.getImpl().getStatus((int) sameInfo.downloadId, sameInfo.getSavePath());
            KLog.e("status: " + status);
        }

        // The save path is downloadDir plus "/" plus fileName.
        DownloadInfo newInfo = new DownloadInfo(DownloadInfo.DOWNLOAD_TYPE_BACKGROUND, downloadUrl, getDownloadPath(fileName), fileName, needUseWifi);
        startBackgroundDownload(newInfo);
        downloads.add(newInfo);
        KLog.e("new downloadBackground! " + fileName);
    }

    /**
     * Follows the same rules as downloadBackground, except that an in-progress entry blocks only
     * when it is itself a system download. A background entry for the same url is replaced.
     * Replacing goes through removeDownload, which also deletes the old file and saves the list.
     */
    public void downloadSystem(String downloadUrl, String fileName, boolean needUseWifi) {
        DownloadInfo sameInfo = findInfoByUrl(downloadUrl);
        if (sameInfo != null && (sameInfo.isFinished(fileName) || (sameInfo.type == DownloadInfo.DOWNLOAD_TYPE_SYSTEM && sameInfo.status == DownloadInfo.DOWNLOAD_STATUS_PROGRESS && !sameInfo.isTimeout()))) {
            KLog.e("downloadSystem running or complete, status:" + sameInfo.status + ", " + fileName);
            return;
        }

        if (sameInfo != null) {
            removeDownload(downloadUrl);
            if (sameInfo.type == DownloadInfo.DOWNLOAD_TYPE_SYSTEM) {
                systemDownloadIds.remove(Long.valueOf(sameInfo.downloadId));
            }
        }

        DownloadInfo newInfo = new DownloadInfo(DownloadInfo.DOWNLOAD_TYPE_SYSTEM, downloadUrl, getDownloadPath(fileName), fileName, needUseWifi);
        startSystemDownload(newInfo);
        downloads.add(newInfo);
        KLog.e("new downloadSystem! " + fileName + ", download:" + downloads.size());
    }

    /**
     * Tags the task with info, so every TaskListener callback updates this record. Progress
     * callbacks are capped at 300 per task and speed is sampled every 5 seconds.
     */
    public final void startBackgroundDownload(DownloadInfo info) {
        int downloadId = FileDownloader.getImpl().create(info.getUrl())
                .setPath(info.getSavePath(), false)
                .setCallbackProgressTimes(300)
                .setMinIntervalUpdateSpeed(5000)
                .setTag(info)
                .setWifiRequired(info.getIsWifiRequired())
                .setListener(listener).start();

        // The task id is kept so that removeDownload can later clear this task.
        info.setDownloadId(downloadId);
        saveDownloads();

        KLog.i("doDownloadBackground, " + info);
    }

    public final void startSystemDownload(DownloadInfo info) {
        // The observer is in place before the request is enqueued, so changes to the downloads
        // table from this download are seen.
        registerObserver();
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(info.url));
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setTitle(context.getString(R.string.notification_downloading));
        request.setAllowedOverRoaming(false);

        request.setVisibleInDownloadsUi(false);
        // The file goes to the app's external files "apk" folder, not downloadDir, so savePath is
        // only correct after updateSystemStatus copies COLUMN_LOCAL_URI into it.
        request.setDestinationInExternalFilesDir(context, "apk", info.fileName);

        long downloadId = downloadManager.enqueue(request);
        info.setDownloadId(downloadId);
        // Adds the id to the set the poll walks, so it stays tracked until it completes or its row
        // disappears.
        systemDownloadIds.add(downloadId);
        registerCompleteReceiver();

        saveDownloads();
        KLog.i("doDownloadSystem, " + info);
    }

    // 保存下载列表，并清除FileDownloader中该任务的记录
    public final void clearFileDownloaderTask(int downloadId) {
        saveDownloads();
        // Only positive task ids are passed to FileDownloader.clear.
        if (downloadId > 0) {
            FileDownloader.getImpl().clear(downloadId, "");
        }
    }

    /**
     * Runs on the completion broadcast. It reads the row again from DownloadManager to learn the
     * result, and offers installation only for a completed file whose path contains ".apk".
     */
    public final void onSystemDownloadCompleted(long completedDownloadId) {
        KLog.e("downloadSystemCompleted, downloadId:" + completedDownloadId);
        DownloadInfo currentInfo = findInfoById(completedDownloadId);
        // Completion broadcasts for ids that are not in the list are ignored.
        if (currentInfo == null) {
            KLog.e("not find same download id " + completedDownloadId);
            return;
        }

        updateSystemStatus(currentInfo);
        saveDownloads();
        // A completed id no longer needs polling; the next poll unregisters the observer once the
        // set is empty.
        systemDownloadIds.remove(completedDownloadId);

        KLog.e("installApk, savePath:" + currentInfo.savePath);
        // Matches only ".apk" or ".APK" anywhere in the path; a mixed case such as ".Apk" does not
        // match.
        if (currentInfo.status == DownloadInfo.DOWNLOAD_STATUS_COMPLETED
                && (currentInfo.savePath.contains(".apk") || currentInfo.savePath.contains(".APK"))) {
            SystemUtils.installApk(context, currentInfo.savePath);
            Bundle bundle = new Bundle();
            bundle.putString("event_data", currentInfo.fileName);
            FirebaseEvent.traceEvent(context, "APK_Install_Later", bundle);
        }
    }

    /**
     * Called from the constructor with the saved list. Unfinished background entries are restarted
     * through downloadBackground, which swaps entries in downloads during this loop; the
     * copy-on-write list lets the loop keep walking its snapshot. System entries are not enqueued
     * again. Only their status, tracking, observer and receiver are set up again.
     */
    public final void restoreDownloads(List<DownloadInfo> downloads) {
        for (DownloadInfo info : downloads) {
            KLog.i("restoreDownload, " + info);
            switch (info.type) {
                case DownloadInfo.DOWNLOAD_TYPE_BACKGROUND:
                    // Passing null skips the file-name check, so only status, size and the file on
                    // disk decide.
                    if (!info.isFinished(null)) {
                        downloadBackground(info.url, info.fileName, info.isWifiRequired);
                    }

                    break;
                case DownloadInfo.DOWNLOAD_TYPE_SYSTEM:
                    if (!info.isFinished(null)) {
                        updateSystemStatus(info);
                        systemDownloadIds.add(info.downloadId);
                        registerObserver();
                        registerCompleteReceiver();
                    }

                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Writes the whole list to the common config preferences. After onDestroy sets context to null
     * this does nothing, and serialization errors are only printed.
     */
    public final void saveDownloads() {
        if (context == null) {
            return;
        }
        KLog.e("saveDownloadTask size: " + downloads.size());
        try {
            Gson gson = new Gson();
            String savedData = gson.toJson(downloads);
            PreferenceUtil.putStringValue(context, PreferenceUtil.SP_NAME_COMMON_CONFIG, PreferenceUtil.SP_KEY_DOWNLOAD_FILE, savedData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty stored value makes Gson return null and malformed JSON is caught; both cases give
     * an empty list.
     */
    public final List<DownloadInfo> loadSavedDownloads(Context context) {
        List<DownloadInfo> tmpIds = null;
        try {
            String savedData = PreferenceUtil.getStringValue(context, PreferenceUtil.SP_NAME_COMMON_CONFIG, PreferenceUtil.SP_KEY_DOWNLOAD_FILE, "");
            Gson gson = new Gson();
            tmpIds = gson.fromJson(savedData, new TypeToken<List<DownloadInfo>>() {
            }.getType());
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }

        return tmpIds == null ? new ArrayList<DownloadInfo>() : tmpIds;
    }

    /**
     * Works in two passes over dirName. First it deletes subdirectories, and files that are
     * neither a tracked fileName nor end in .temp, and indexes the rest by last-modified time.
     * Then, unless forceClean is set, it stops if the folder is below minSafeSizeM megabytes.
     * Otherwise it deletes indexed files oldest first until the target amount is freed.
     */
    public final void cleanCache(int minSafeSizeM, String dirName, boolean forceClean) {
        List<String> fileNeedKeep = new ArrayList<>();

        for (DownloadInfo info : downloads) {
            fileNeedKeep.add(info.fileName);
        }

        if (TextUtils.isEmpty(dirName)) {
            KLog.i("autoCleanCache, dirName null");
            return;
        }

        HashMap<Long, String> map = new HashMap<>();
        File[] files;
        try {
            // listFiles returns null for a missing folder; the resulting exception is caught and
            // the size check below still runs.
            files = new File(dirName).listFiles();
            for (int i = 0; i < files.length; i++) {
                File f = files[i];
                if (!f.isDirectory()) {
                    String fileName = f.getName();
                    KLog.i("find: " + fileName);
                    if (!fileNeedKeep.contains(fileName) && !fileName.endsWith(".temp")) {
                        KLog.i("delete: " + f);
                        SystemUtils.deleteFile(f);
                    } else {
                        long fileSize = files[i].length();
                        long lastTime = f.lastModified();
                        // Keyed by modification time, so sorting the keys later puts the oldest
                        // file first.
                        map.put(lastTime, f.getAbsolutePath());
                    }
                } else {
                    KLog.i("delete: " + f);
                    SystemUtils.deleteFile(f);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        float cacheSize = getCacheSizeMb(dirName);
        KLog.e("autoCleanCache cacheSize: " + cacheSize);
        if (!forceClean && cacheSize < minSafeSizeM) {
            KLog.i("safe space!");
            return;
        }

        //需要清理的空间：超出阈值的部分再加上阈值的四分之一
        long cleanSpace = (long) ((cacheSize - minSafeSizeM + minSafeSizeM / 4) * 1024f * 1024f);
        long allCleanSize = 0;

        //按照文件日期排序，日期越久的排在前面
        Object[] array = map.keySet().toArray();
        Arrays.sort(array);
        for (Object time : array) {
            String path = map.get(time);
            File file = new File(path);
            allCleanSize += file.length();

            SystemUtils.deleteFile(file);
            KLog.i("delete " + file);
            // Each file's size is counted before this check, so the last deletion can free more
            // than the target.
            if (allCleanSize >= cleanSpace) {
                break;
            }
        }

        KLog.i("clean by file update time, cleanSize:" + allCleanSize);
    }

    /**
     * Converts bytes to megabytes rounded to two decimals; 157,286,400 bytes gives 150.0. A
     * non-empty folder of 5,000 bytes rounds to 0, so it is reported as 0.01 and never reads as
     * empty.
     */
    public final float getCacheSizeMb(String dirName) {
        long totalSize = getFolderSize(new File(dirName));
        float cacheSize = Math.round(totalSize / 1024f / 1024f * 100f) / 100f;
        if (cacheSize == 0) {
            cacheSize = totalSize == 0 ? 0 : 0.01f;
        }
        return cacheSize;
    }

    /**
     * Sums file lengths recursively. A folder that listFiles cannot read makes it null; the
     * exception is caught and that folder adds 0.
     */
    public final long getFolderSize(File file) {
        long sizes = 0;
        try {
            File[] fileList = file.listFiles();
            for (int i = 0; i < fileList.length; i++) {
                sizes += fileList[i].isDirectory() ? getFolderSize(fileList[i]) : fileList[i].length();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sizes;
    }

    /**
     * Unregisters the observer and receiver while context is still set, pauses all FileDownloader
     * tasks and saves the list. It then clears context, so later saveDownloads calls do nothing.
     */
    public void onDestroy() {
        unregisterObserver();
        unregisterCompleteReceiver();
        FileDownloader.getImpl().pauseAll();


        saveDownloads();
        context = null;

        // forceClean true deletes oldest kept files even when the folder is under 100 MB.
        cleanCache(100, downloadDir, true);
    }

    /**
     * Returns the first match. Completed entries have their id reset to 0, so several finished
     * entries can share id 0.
     */
    public final DownloadInfo findInfoById(long downloadId) {
        for (DownloadInfo info : downloads) {
            if (info.downloadId == downloadId) {
                return info;
            }
        }

        return null;
    }

    /**
     * Exact url match; when several entries share a url, the first one is returned.
     */
    public final DownloadInfo findInfoByUrl(String downloadUrl) {
        for (DownloadInfo info : downloads) {
            if (info.getUrl().equals(downloadUrl)) {
                return info;
            }
        }

        return null;
    }

    /**
     * Reads the DownloadManager row for info.downloadId and copies its state onto info. Running
     * sets the total through start() and then PROGRESS. Success stores the local path and size.
     * Paused and failed set those statuses, and pending leaves status unchanged. A missing row
     * marks the entry ERROR and stops tracking it. Exceptions are logged and leave info as it was.
     */
    public final void updateSystemStatus(DownloadInfo info) {
        KLog.i("updateDownloadSystemBytesAndStatus, " + info);
        Cursor c = null;
        try {
            DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Query query = new DownloadManager.Query().setFilterById(info.downloadId);
            c = manager.query(query);
            if (c != null && c.moveToFirst()) {
                int bytesDownloaded = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                int bytesTotal = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                int reason = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
                String localUri = c.getString(c.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI));

                if (reason == DownloadManager.STATUS_RUNNING) {
                    info.start(bytesTotal);
                    info.status = DownloadInfo.DOWNLOAD_STATUS_PROGRESS;
                } else if (reason == DownloadManager.STATUS_SUCCESSFUL) {
                    // Replaces savePath with the real file path from COLUMN_LOCAL_URI, because
                    // DownloadManager stored the file in the app's "apk" folder.
                    info.completed(Uri.parse(localUri).getPath(), (long) bytesTotal);
                } else if (reason == DownloadManager.STATUS_PAUSED) {
                    info.status = DownloadInfo.DOWNLOAD_STATUS_PAUSED;
                } else if (reason == DownloadManager.STATUS_FAILED) {
                    info.status = DownloadInfo.DOWNLOAD_STATUS_ERROR;
                }

                KLog.d("info: " + info);
                KLog.d("COLUMN_BYTES_DOWNLOADED_SO_FAR: " + bytesDownloaded);
                KLog.d("COLUMN_TOTAL_SIZE_BYTES: " + bytesTotal);
                KLog.d("COLUMN_STATUS: " + reason);
            } else {
                KLog.i("updateDownloadSystemBytesAndStatus, cursor null");
                info.status = DownloadInfo.DOWNLOAD_STATUS_ERROR;
                // Without a row there is nothing left to poll for this id.
                systemDownloadIds.remove(info.downloadId);
            }
        } catch (Exception e) {
            KLog.e("Exception, " + e.getLocalizedMessage());
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Only the first call creates an observer and, with it, a new scheduler. notifyForDescendants
     * is false, so only changes reported on the my_downloads uri itself are seen.
     */
    public final void registerObserver() {
        if (null == observer) {
            observer = new DownloadObserver();
            context.getContentResolver().registerContentObserver(Uri.parse("content://downloads/my_downloads"), false, observer);
        }
    }

    public final void unregisterObserver() {
        if (null != observer) {
            context.getContentResolver().unregisterContentObserver(observer);
            // the observer's poll stops with it; a new observer starts its own scheduler
            scheduler.shutdown();
            observer = null;
        }
    }

    /**
     * One receiver handles both completion and notification-click broadcasts, and later calls
     * reuse it.
     */
    public final void registerCompleteReceiver() {
        if (null == receiver) {
            KLog.i("registerBroadcast");
            IntentFilter intent = new IntentFilter();
            intent.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            intent.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
            receiver = new CompleteReceiver();
            context.registerReceiver(receiver, intent);
        }
    }

    public final void unregisterCompleteReceiver() {
        if (null != receiver) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /**
     * Used as savePath for both types; for system downloads it is replaced when the download
     * completes.
     */
    public String getDownloadPath(String fileName) {
        return downloadDir + "/" + fileName;
    }

    /**
     * Checks the first entry for the url. For an unfinished system download it reads the
     * DownloadManager row once and checks again, so a finished row counts even if no broadcast has
     * yet updated the entry.
     */
    public boolean hasDownloaded(String url, String fileName) {
        DownloadInfo sameInfo = findInfoByUrl(url);
        KLog.i("hasDownloaded, sameInfo:" + sameInfo);
        if (sameInfo != null) {
            if (sameInfo.isFinished(fileName)) {
                KLog.i("already download! " + fileName);
                return true;
            } else if (sameInfo.type == DownloadInfo.DOWNLOAD_TYPE_SYSTEM) {
                updateSystemStatus(sameInfo);

                if (sameInfo.isFinished(fileName)) {
                    KLog.i("already download2! " + fileName);
                    return true;
                }
            }
        }

        KLog.i("not download! " + fileName + ", download:" + downloads.size());
        return false;
    }

    /**
     * Removes every entry with this url, not just the first. Background tasks are also cleared
     * from FileDownloader, any file at savePath is deleted and the list is saved.
     * systemDownloadIds is not touched here.
     */
    public void removeDownload(String downloadUrl) {
        KLog.e("removeDownload, url:" + downloadUrl);
        List<DownloadInfo> needRemove = new ArrayList<>();
        for (DownloadInfo info : downloads) {
            if (info.getUrl().equals(downloadUrl)) {
                needRemove.add(info);
            }
        }

        for (DownloadInfo info : needRemove) {
            downloads.remove(info);
            KLog.i("remove:" + info);

            if (info.type == DownloadInfo.DOWNLOAD_TYPE_BACKGROUND) {
                FileDownloader.getImpl().clear((int) info.downloadId, info.getSavePath());
            }

            File file = new File(info.getSavePath());
            if (file.exists()) {
                file.delete();
            }
        }

        saveDownloads();
    }

    /**
     * Only completion is acted on; notification clicks are received but ignored.
     */
    public class CompleteReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            switch (intent.getAction()) {
                case DownloadManager.ACTION_DOWNLOAD_COMPLETE:
                    onSystemDownloadCompleted(downloadId);
                    break;
                case DownloadManager.ACTION_NOTIFICATION_CLICKED:
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * One listener is shared by all background tasks; each callback gets its DownloadInfo from the
     * tag set in startBackgroundDownload.
     */
    public class TaskListener extends FileDownloadSampleListener {

        @Override
        public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            super.pending(task, soFarBytes, totalBytes);
            KLog.i("pending, soFarBytes:" + soFarBytes + ", totalBytes:" + totalBytes + ", getFilename:" + task.getFilename());
        }

        @Override
        public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            super.progress(task, soFarBytes, totalBytes);

            DownloadInfo downloadInfo = (DownloadInfo) task.getTag();
            downloadInfo.setStatus(DownloadInfo.DOWNLOAD_STATUS_PROGRESS);
            // Refreshing updateTime on each progress callback keeps isTimeout false while bytes
            // keep arriving.
            downloadInfo.setUpdateTime();
            KLog.i("progress, soFarBytes:" + soFarBytes + ", totalBytes:" + totalBytes + ", speed:" + task.getSpeed());
        }

        @Override
        public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            super.paused(task, soFarBytes, totalBytes);

            DownloadInfo downloadInfo = (DownloadInfo) task.getTag();
            downloadInfo.setStatus(DownloadInfo.DOWNLOAD_STATUS_PAUSED);

            KLog.i("paused, soFarBytes:" + soFarBytes + ", totalBytes:" + totalBytes);
        }

        @Override
        public void completed(BaseDownloadTask task) {
            super.completed(task);

            DownloadInfo downloadInfo = (DownloadInfo) task.getTag();
            // Stores the real target path and the 64-bit total size; completed also resets the id
            // and updateTime to 0.
            downloadInfo.completed(task.getTargetFilePath(), task.getLargeFileTotalBytes());
            // Saves the list and removes FileDownloader's record of the task.
            clearFileDownloaderTask(task.getId());

            KLog.i("completed, Large:" + task.getLargeFileTotalBytes() + ", Small:" + task.getSmallFileTotalBytes());
        }

        @Override
        public void error(BaseDownloadTask task, Throwable e) {
            super.error(task, e);

            DownloadInfo downloadInfo = (DownloadInfo) task.getTag();
            downloadInfo.setStatus(DownloadInfo.DOWNLOAD_STATUS_ERROR);
            // Errors are saved at once, while progress and paused changes wait for the next save.
            saveDownloads();
            KLog.i("error, :" + e.getLocalizedMessage());
        }

        @Override
        public void warn(BaseDownloadTask task) {
            super.warn(task);
            KLog.i("warn");
        }

        @Override
        public void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
            super.connected(task, etag, isContinue, soFarBytes, totalBytes);
            DownloadInfo downloadInfo = (DownloadInfo) task.getTag();
            // start() records the total size reported on connect and sets START; the next progress
            // callback moves the status to PROGRESS.
            downloadInfo.start(totalBytes);
            KLog.i("connected, soFarBytes:" + soFarBytes + ", totalBytes:" + totalBytes);
        }
    }

    /**
     * The first change starts the five-second poll. Later changes do nothing, because each poll
     * already checks every tracked id.
     */
    public class DownloadObserver extends ContentObserver {
        public boolean scheduled = false;

        public DownloadObserver() {
            super(downLoadHandler);
            // Each observer gets its own scheduler, since unregisterObserver shuts down the
            // previous one.
            scheduler = Executors.newSingleThreadScheduledExecutor();
        }

        @Override
        public void onChange(boolean selfChange) {
            KLog.e("DownloadChangeObserver change: " + selfChange);

            if (!scheduled) {
                //启动定时调度，延迟0秒钟，每次调度间隔时间为5秒
                scheduler.scheduleAtFixedRate(pollTask, 0, 5, TimeUnit.SECONDS);
                scheduled = true;
            }
        }
    }
}
