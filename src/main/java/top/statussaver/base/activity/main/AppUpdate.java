/*
 * Fetches the server-configured version record and either shows the update dialog directly for
 * Play-store updates or first downloads the APK in the background. The download task stores the
 * finished file's path on the App singleton, then calls promptUpdate, which reaches
 * showUpdateDialog; that method only opens the dialog for a non-Play update once that stored file
 * exists and is large enough. The dialogShown and downloadStarted flags make the dialog and the
 * download each happen at most once per instance. onDestroy clears the context, after which
 * showUpdateDialog logs and returns without doing anything.
 */
package top.statussaver.base.activity.main;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.socks.library.KLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import top.statussaver.app.BuildConfig;
import top.statussaver.base.App;
import top.statussaver.base.activity.update.AppUpdateDialog;
import top.statussaver.base.phone.AppInstall;
import top.statussaver.base.phone.entity.AppVersionInfo;
import top.statussaver.base.utils.SystemUtils;

/**
 * 应用更新
 */
public class AppUpdate {

  public Context context;
  /**
   * Set just before the dialog is shown and never reset here, so one instance shows at most one
   * dialog.
   */
  public boolean dialogShown = false;
  /**
   * Set once a download is started, so repeated checkAppUpdate calls do not start a second
   * download.
   */
  public boolean downloadStarted = false;

  public AppUpdate(Context context) {
    this.context = context;
  }

  public static void promptUpdate(AppUpdate appUpdate) {
    appUpdate.showUpdateDialog();
  }

  public final void showUpdateDialog() {
    Context context = this.context;
    if (context == null) {
      KLog.w("updateApp context null");
      return;
    }
    final AppVersionInfo info = AppInstall.getIns(context).getAppVersionInfo();
    if (!dialogShown && info != null && info.isShowUpdateWindow()) {
      KLog.i("updateApp, version:" + BuildConfig.VERSION_CODE);

      String path = null;
      boolean isGp = info.isGpUpgrade();
      //后台配置的线上版本的版本号，大于程序内当前版本的版本号
      if (info.getLatestVersionCode() > BuildConfig.VERSION_CODE){
        // Returning early here leaves dialogShown false, so a later call, such as the one after
        // the download finishes, can still show the dialog.
        if (!isGp) {
          path = App.getInstance().getLocalApkPath();
          final File src = new File(path);
          // 判断本地文件是否存在且大小足够
          if (src.exists() && (src.length() >= info.getSize())) {
            KLog.e("update, by local file");
          } else {
            KLog.e("update, local file not exits!");
            return;
          }
        }
        dialogShown = true;
        // 显示弹窗
        AppUpdateDialog dialog = new AppUpdateDialog(context, info.getVersionDescription(), path);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
          @Override
          public void onDismiss(DialogInterface dialog) {
            info.getMinAvailableVersion().intValue();
          }
        });
        dialog.show();
      } else {
        // 该版本不需要升级
        KLog.e("not need update!");
      }
    } else {
      // 弹窗已显示，或未配置更新弹窗
      KLog.e("not need update2!");
    }
  }

  public void checkAppUpdate() {
    AppVersionInfo appVersionInfo = AppInstall.getIns(context).getAppVersionInfo();
    if (!downloadStarted && appVersionInfo != null) {
      // The Play-store flag takes priority over any download URL; with neither, nothing happens
      // and downloadStarted stays false.
      if (appVersionInfo.isGpUpgrade()) {
        KLog.i("checkAppUpdate, from gp");
        showUpdateDialog();
      } else if (!TextUtils.isEmpty(appVersionInfo.getDownloadUrl())) {
        KLog.i("checkAppUpdate, downloadUrl:" + appVersionInfo.getDownloadUrl());
        // The expected size lets the task reuse a file that was already fully downloaded.
        final ApkDownloadTask downloadTask = new ApkDownloadTask(context, appVersionInfo.getSize());
        downloadTask.execute(appVersionInfo.getDownloadUrl());
        downloadStarted = true;
      }
    }
  }

  public void onDestroy() {
    this.context = null;
  }

  // 下载apk文件
  public class ApkDownloadTask extends AsyncTask<String, Integer, String> {

    public String apkDir;
    public int expectedSize;

    public ApkDownloadTask(Context context, int expectedSize) {
      this.apkDir = SystemUtils.getAppAPKDir(context);
      this.expectedSize = expectedSize;
    }

    @Override
    public String doInBackground(String... params) {
      if (apkDir == null) {
        return "";
      }

      InputStream input = null;
      OutputStream output = null;
      HttpURLConnection connection = null;

      String fileName = SystemUtils.getApkFileName(apkDir, params[0]);
      File outputFile = new File(fileName);
      KLog.i("download, " + params[0] + ", to:" + fileName);

      // A file at least as large as expected is reused without any network access.
      if (outputFile.exists() && outputFile.length() >= this.expectedSize) {
        KLog.e("file already download! " + outputFile.length());
        App.getInstance().setLocalApkPath(fileName);
        return fileName;
      }
      // The whole APK directory is cleared before a fresh download, so leftover partial files are
      // removed; the parent folder is then created again.
      SystemUtils.deleteFile(new File(apkDir));

      File dir = outputFile.getParentFile();
      KLog.i("download, " + dir.getAbsolutePath());
      if (!dir.exists()) {
        dir.mkdirs();
      }

      try {
        final URL url = new URL(params[0]);
        connection = (HttpURLConnection)url.openConnection();
        connection.connect();

        // expect HTTP 200 OK, so we don't mistakenly save error report
        // instead of the file
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
          KLog.e("Server returned HTTP " + connection.getResponseCode()
              + " " + connection.getResponseMessage());
          return "";
        }

        // this will be useful to display download percentage
        // might be -1: server did not report the length
        int fileLength = connection.getContentLength();
        // download the file
        input = connection.getInputStream();
        output = new FileOutputStream(fileName);

        byte data[] = new byte[4096];
        long total = 0;
        int count;
        while ((count = input.read(data)) != -1) {
          // allow canceling
          if (isCancelled()) {
            input.close();
            return null;
          }
          total += count;
          // publishing the progress....
          if (fileLength > 0) { // only if total length is known
            // Progress is a whole percentage, for example 2048 bytes read of 4096 publishes 50.
            publishProgress((int) (total * 100 / fileLength));
          }
          output.write(data, 0, count);
        }
      } catch (Exception e) {
        KLog.e("download error! " + e.getLocalizedMessage());
        e.printStackTrace();
        // The partly written file is removed on any failure, so a later run does not treat it as
        // complete.
        SystemUtils.deleteFile(new File(apkDir));
        return "";
      } finally {
        try {
          if (output != null) {
            output.close();
          }
          if (input != null) {
            input.close();
          }
        } catch (IOException ignored) {
        }
        if (connection != null) {
          connection.disconnect();
        }
      }

      final File downloadedFile = new File(fileName);
      // Only existence is checked here; the size check happens later in showUpdateDialog.
      if (downloadedFile.exists()) {
        KLog.e("finish download! " + downloadedFile.length());
        App.getInstance().setLocalApkPath(fileName);
        return fileName;
      }
      return null;
    }

    @Override
    public void onPostExecute(String result) {
      super.onPostExecute(result);
      KLog.e("onPostExecute: " + result);
      if (!TextUtils.isEmpty(result)) {

        // Goes back to the outer instance, so the dialog uses that instance's current context and
        // dialogShown flag.
        promptUpdate(AppUpdate.this);

      }
    }
  }
}
