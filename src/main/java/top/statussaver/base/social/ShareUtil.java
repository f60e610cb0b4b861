/*
 * Builds Android share intents for text, images, videos and an APK, and sends WhatsApp shares
 * through a local copy of the media. shareByWhatsApp checks that the package is installed.
 * shareByWhatsAppWithInvite then rewrites the ShareInfo url into the message text and either
 * shares text directly or calls downloadMediaForShare. That method reuses, copies from a raw
 * resource, or downloads the file before doShareByDownloadMedia copies it, asks the media scanner
 * to index it and hands the path to doShareByWhatsApp. The ShareInfo passed in is changed along
 * the way (url and imageUrl are overwritten). shareBySystem and shareAllBySystem clear the image
 * and open a chooser built by filterShareIntent.
 */
package top.statussaver.base.social;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.socks.library.KLog;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import top.statussaver.base.App;
import top.statussaver.base.R;
import top.statussaver.base.base.BaseActivity;
import top.statussaver.base.glide.ImageLoadUtil;
import top.statussaver.base.social.entities.ShareInfo;
import top.statussaver.base.utils.SystemUtils;

public class ShareUtil {
  public static final String PACKAGE_WHATSAPP = "com.whatsapp";
  public static final String PACKAGE_FACEBOOK = "com.facebook.katana";
  public static final String PACKAGE_MESSENGER = "com.facebook.orca";
  public static final String PACKAGE_INSTAGRAM = "com.instagram.android";

  public static Uri getShareImageUri(String imageUrl) {
    Uri imageUri;

    if (!imageUrl.startsWith("http")) {
      File file = new File(imageUrl);
      if (!file.exists()) {
        imageUri = Uri.parse(imageUrl);
      } else {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
          imageUri = FileProvider.getUriForFile(App.getInstance(), App.getInstance().getPackageName() + ".fileProvider", file);
        } else {
          imageUri = Uri.fromFile(file);
        }
      }
    } else {
      imageUri = Uri.parse(imageUrl);
    }
    KLog.e("getShareImageUri, imageUri:"+imageUri);
    return imageUri;
  }

  /**
   * Builds the invite text: the share_title string is prefixed only when content is empty, and
   * then the url is appended. The content itself is never included, and a null url is appended as
   * the text "null". A null shareInfo is replaced by a fresh ShareInfo.
   */
  public static String appendShareText(Context context, ShareInfo shareInfo) {
    if (shareInfo == null) {
      shareInfo = new ShareInfo();
    }
    StringBuilder sb = new StringBuilder();
    if (TextUtils.isEmpty(shareInfo.getContent())) {
      sb.append(context.getResources().getString(R.string.share_title));
    }
    sb.append(shareInfo.getUrl());

    return sb.toString();
  }

  public static Intent createShareIntent(ShareInfo shareInfo) {

    StringBuilder sb = new StringBuilder();
    if (!TextUtils.isEmpty(shareInfo.getContent())) {
      sb.append(shareInfo.getContent());
    }
    if (shareInfo.getUrl() != null) {
      if (sb.length() > 0) {
        sb.append('\n');
      }
      sb.append(shareInfo.getUrl());
    }

    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
    if (!TextUtils.isEmpty(shareInfo.getImageUrl())) {
      Uri imageUri = getShareImageUri(shareInfo.getImageUrl());
      if (shareInfo.isShareApk()) {
        // This replaces the ACTION_SEND intent created above, and the read flag and text added
        // below go onto this new intent.
        shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        ArrayList<Uri> uris = new ArrayList<Uri>();
        uris.add(imageUri);

        String sharePath = App.getInstance().getLocalApkPath();
        if (!TextUtils.isEmpty(sharePath)) {
          File file = new File(sharePath);
          if (file.exists()) {
            KLog.e("share apk file: " + sharePath);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
              uris.add(FileProvider.getUriForFile(App.getInstance(), App.getInstance().getPackageName() + ".fileProvider", file));
            } else {
              uris.add(Uri.fromFile(file));
            }

          }
        }
        shareIntent.setType("*/*");
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
      } else {
        if (SystemUtils.isVideo(shareInfo.getImageUrl())) {
          shareIntent.setType("video/*");
        } else {
          shareIntent.setType("image/*");
        }
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
      }
    } else {
      shareIntent.setType("text/plain");
    }
    // grant the target app read access to the content uri in shareIntent
    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    shareIntent.putExtra(Intent.EXTRA_TEXT, sb.toString());
    return shareIntent;
  }

  /**
   * No scheduler is set, so this runs on the calling thread. The file is copied to savePath unless
   * it is already there, the media scanner is asked to index savePath, and only PLAT_WHATSAPP then
   * passes the path on to doShareByWhatsApp. A null file makes map return null, which RxJava
   * treats as an error, so the share_fail toast is shown; copy failures also end up at that toast.
   */
  public static void doShareByDownloadMedia(final Context context, final ShareInfo shareInfo, File file, final String savePath, final int shareType) {
    Observable.just("share_by_download")
            .map(m -> {
              if (file == null) {
                return null;
              }
              if (!savePath.equals(file.getAbsolutePath())) {
                SystemUtils.copyFile(file.getPath(), savePath);
              }
              context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(savePath))));
              return savePath;
            })
            .subscribe(new Consumer<String>() {
              @Override
              public void accept(String savePath) throws Exception {
                if (shareType == SocialManager.PLAT_WHATSAPP) {
                  doShareByWhatsApp(context, shareInfo, savePath);
                }
              }
            }, throwable -> {
              Toast.makeText(context, R.string.share_fail, Toast.LENGTH_SHORT).show();
            });
  }

  /**
   * Overwrites shareInfo's imageUrl with realMediaUrl, so a null value produces a text-only
   * intent. The intent is pinned to WhatsApp and started for result with request code 11001 from a
   * BaseActivity, or with startActivity otherwise. When WhatsApp cannot take the intent, the
   * ActivityNotFoundException is caught and a toast is shown instead.
   */
  public static void doShareByWhatsApp(final Context context, final ShareInfo shareInfo, final String realMediaUrl) {

    try {
      shareInfo.setImageUrl(realMediaUrl);
      Intent intent = createShareIntent(shareInfo);
      intent.setPackage(PACKAGE_WHATSAPP);
      KLog.e("doShareByWhatsApp, intent:"+ intent.toUri(0));
      if (context instanceof BaseActivity) {
        ((BaseActivity) context).startActivityForResult(intent, 11001);
      } else {
        context.startActivity(intent);
      }


    } catch (ActivityNotFoundException e) {
      // No Activity found to handle Intent
      KLog.e("No Activity found to handle Intent");

      Toast.makeText(context.getApplicationContext(), R.string.whatsapp_no_install, Toast.LENGTH_SHORT).show();
    }
  }


  public static void downloadMediaForShare(final Context context, final ShareInfo shareInfo, final int shareType) {
    String mediaDir = SystemUtils.getAppDir(context);

    if (TextUtils.isEmpty(mediaDir)) {
      doShareByWhatsApp(context, shareInfo, null);
      return;
    }
    final String url = shareInfo.getImageUrl();
    String fileName = shareInfo.getSaveImageUrl();
    int index = fileName.lastIndexOf('/');
    if (index > -1) {
      fileName = fileName.substring(index + 1);
    }
    final String saveName = mediaDir + File.separator + fileName;
    File saveFile = new File(saveName);
    if (saveFile.exists() && saveFile.length() > 0) {
      KLog.e("already download!");
      doShareByDownloadMedia(context, shareInfo, saveFile, saveName, shareType);
    } else {
      if (shareInfo.getImageUrl().startsWith("android.resource://")) {
        int resId = Integer.parseInt(shareInfo.getImageUrl().replace("android.resource://", ""));
        SystemUtils.copyFilesFromRaw(context, resId, saveName);
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(saveName))));
        if(shareType == SocialManager.PLAT_WHATSAPP) {
          doShareByWhatsApp(context, shareInfo, saveName);
        }
      }else {
        Consumer consumer = new Consumer<File>() {
          @Override
          public void accept(File file) throws Exception {
            doShareByDownloadMedia(context, shareInfo, file, saveName, shareType);
          }
        };

        // The progress dialog shows "downloading" for PLAT_ALL and "sharing" for every other share
        // type.
        final int messageId = shareType == SocialManager.PLAT_ALL ? R.string.downloading : R.string.sharing;
        ImageLoadUtil.saveMediaWithProgressDialog(context, url, context.getResources().getString(messageId), consumer, null);
      }

    }
  }

  /**
   * Queries the activities that accept the share intent and wraps each one as a LabeledIntent
   * pinned to its package and class, with the app's label and icon. If no activity matches, the
   * plain intent is returned without a chooser.
   */
  public static Intent filterShareIntent(Context context, ShareInfo shareInfo, boolean exceptFbAndWhatsapp) {
    Intent shareIntent = createShareIntent(shareInfo);
    List<ResolveInfo> resInfos = context.getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
    if (resInfos == null || resInfos.isEmpty()) {
      return shareIntent;
    }

    List<Intent> targetShareIntents = new ArrayList<Intent>();
    for (ResolveInfo resInfo : resInfos) {
      ActivityInfo activityInfo = resInfo.activityInfo;
      // Uses contains rather than equals, so packages whose names include these ids, such as
      // "com.whatsapp.w4b", are skipped as well.
      if (exceptFbAndWhatsapp && (activityInfo.packageName.contains(PACKAGE_FACEBOOK)
              || activityInfo.packageName.contains(PACKAGE_WHATSAPP))) {
        continue;
      }
      Intent intent = new Intent(shareIntent);
      intent.setPackage(activityInfo.packageName);
      intent.setClassName(activityInfo.packageName, activityInfo.name);
      targetShareIntents.add(new LabeledIntent(intent, activityInfo.packageName, resInfo.loadLabel(context.getPackageManager()), resInfo.icon));
    }

    // The first target becomes the chooser's main intent and the rest are extra entries. With no
    // app left after filtering, the chooser offers the unfiltered share.
    Intent chooserIntent = Intent.createChooser(targetShareIntents.isEmpty() ? shareIntent : targetShareIntents.remove(0), context.getString(R.string.setting_share_title));
    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetShareIntents.toArray(new Parcelable[targetShareIntents.size()]));

    return chooserIntent;
  }

  /**
   * Clearing the image makes this a text-only chooser that lists every app.
   */
  public static void shareAllBySystem(Context context, ShareInfo shareInfo) {
    shareInfo.setImageUrl(null);
    context.startActivity(filterShareIntent(context, shareInfo, false));
  }


  /**
   * Also text-only, but Facebook and WhatsApp packages are left out of the chooser.
   */
  public static void shareBySystem(Context context, ShareInfo shareInfo) {
    shareInfo.setImageUrl(null);
    context.startActivity(filterShareIntent(context, shareInfo, true));
  }


  /**
   * Checks that WhatsApp is installed. NameNotFoundException leaves info null, so the
   * not-installed toast is shown. The IllegalArgumentException path shares text through
   * doShareByWhatsApp, and because info is still null, the toast is shown after it too.
   */
  public static void shareByWhatsApp(final Context context, final ShareInfo shareInfo) {

    ApplicationInfo info = null;
    try {
      info = context.getPackageManager().getApplicationInfo(PACKAGE_WHATSAPP,
              PackageManager.GET_META_DATA);
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    } catch (IllegalArgumentException e) {
      doShareByWhatsApp(context, shareInfo, null);
      e.printStackTrace();
    }
    if (info == null) {
      Toast.makeText(context, R.string.whatsapp_no_install, Toast.LENGTH_SHORT).show();
      return;
    }

    SocialManager.getInstance().getUserInfo(context);
    shareByWhatsAppWithInvite(context, shareInfo);
  }

  /**
   * Replaces url with the full message text: share type 1 keeps the url as it is, and any other
   * type uses appendShareText. An empty image url then shares text directly; otherwise the media
   * is first saved locally by downloadMediaForShare.
   */
  public static void shareByWhatsAppWithInvite(Context context, ShareInfo shareInfo) {
    KLog.i("shareByWhatsAppWithInvite, shareinfo:" + shareInfo.getShareType());
    StringBuilder sb = new StringBuilder();
    if (shareInfo.getShareType() == 1) {
      sb.append(shareInfo.getUrl());
    } else {
      sb.append(appendShareText(context, shareInfo));
    }

    shareInfo.setUrl(sb.toString());

    /* share text only, or download the media first */
    final String mediaUrl = shareInfo.getImageUrl();
    KLog.d("shareByWhatsAppWithInvite  mediaUrl:"+mediaUrl+", url:"+shareInfo.getUrl());

    if (TextUtils.isEmpty(mediaUrl)) {

      doShareByWhatsApp(context, shareInfo, null);
    } else {
      downloadMediaForShare(context, shareInfo, SocialManager.PLAT_WHATSAPP);
    }
  }

}
