/*
 * Static Android helpers used across the app, grouped loosely: device and package queries, storage
 * permission checks and requests, file copying, saving and recursive deletion, APK naming and
 * install intents, number and size formatting, clipboard access and RenderScript blurring of
 * bitmaps for view backgrounds. Most methods stand alone. The chains between them are
 * copyFile(String, String) delegating to copyFile(File, File), saveImageToSdcard(..., File)
 * reusing copyFile, copyFilesFromRaw handing a raw resource stream to readInputStream, and
 * blurBackground and blurText building on blur and zoomImg. Failures are mostly logged and turned
 * into null, false or an unchanged result instead of being thrown.
 */
package top.statussaver.base.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RSInvalidStateException;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.socks.library.KLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import top.statussaver.app.BuildConfig;
import top.statussaver.base.App;
import top.statussaver.base.base.BaseFragment;

public class SystemUtils {
    /**
     * Binary units, so 1K is 1024 bytes; formatFileSizeString picks its unit by comparing against
     * these thresholds in ascending order.
     */
    public static final double SIZE_FORMAT_KB = 1024;                         // 1K = 1024 Byte
    public static final double SIZE_FORMAT_MB = SIZE_FORMAT_KB * 1024;        // 1M = 1024 * 1K
    public static final double SIZE_FORMAT_GB = SIZE_FORMAT_MB * 1024;        // 1G = 1024 * 1M

    public static int getAdResourceId(String url) {
        if (TextUtils.isEmpty(url)) {
        }
        return 0;
    }

    public static String getAddress(Context context) {
        String address = "";
        KLog.d("getAddress " + address);
        return address;
    }

    /**
     * Build.VERSION.RELEASE is the user-visible Android version string, and Build.MODEL below is
     * the end-user device model name.
     */
    public static String getPhoneVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    public static String getPhoneMode() {
        return android.os.Build.MODEL;
    }

    // 判断sd卡的存储权限
    public static boolean hasStoragePermission(Context context) {
        // Below API 23 (M) the method answers true without asking the PackageManager; from 23 on
        // both read and write must be granted, and one granted alone still gives false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionRead = context.getPackageManager().checkPermission("android.permission.READ_EXTERNAL_STORAGE", context.getPackageName());
            int permissionWrite = context.getPackageManager().checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", context.getPackageName());
            return permissionRead == PackageManager.PERMISSION_GRANTED && permissionWrite == PackageManager.PERMISSION_GRANTED;
        }
        return true;
    }

    /**
     * getCompoundDrawables returns four slots (left, top, right, bottom), any of which may be
     * null; only the slots holding an AnimatedVectorDrawable are started, and nothing happens
     * below API 22.
     */
    public static void animatTextVectorDrawable(TextView textView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            Drawable[] drawables = textView.getCompoundDrawables();
            for (int i = 0; i < drawables.length; i++) {
                Drawable drawable = drawables[i];
                if (drawable != null && drawable instanceof AnimatedVectorDrawable) {
                    AnimatedVectorDrawable animatedVectorDrawable = (AnimatedVectorDrawable) drawable;
                    animatedVectorDrawable.start();
                }
            }
        }
    }

    /**
     * Same as the TextView variant, but for the ImageView's single drawable; any other drawable
     * type is left alone.
     */
    public static void animatImageVectorDrawable(ImageView imageView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            Drawable drawable = imageView.getDrawable();
            KLog.i("animatImageVectorDrawable " + drawable);
            if (drawable != null && drawable instanceof AnimatedVectorDrawable) {
                KLog.i("animatImageVectorDrawable start");
                AnimatedVectorDrawable animatedVectorDrawable = (AnimatedVectorDrawable) drawable;
                animatedVectorDrawable.start();
            }
        }
    }

    /**
     * Uses reflection to null out private view fields of InputMethodManager that still point at a
     * view whose context is destContext, so the system service no longer holds a reference to it.
     */
    public static void fixInputMethodManagerLeak(Context destContext) {
        if (destContext == null) {
            return;
        }

        InputMethodManager imm = (InputMethodManager)
                destContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        // Each name is looked up on its own; a field that does not exist throws, is caught below,
        // and the loop moves on to the next name.
        String[] viewArray = new String[]{"mCurRootView", "mServedView", "mNextServedView"};
        Field f;
        Object obj_get;
        for (String name : viewArray) {
            try {
                f = imm.getClass().getDeclaredField(name);
                if (!f.isAccessible()) {
                    f.setAccessible(true);
                }
                obj_get = f.get(imm);
                // A null or non-View value goes on to the next name, while the first View from
                // another context ends the loop, so later fields are left untouched.
                if (obj_get != null && obj_get instanceof View) {
                    View v_get = (View) obj_get;
                    if (v_get.getContext() == destContext) {
                        f.set(imm, null);
                    } else {
                        break;
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * getExternalFilesDir returns null when shared storage is unavailable, and the method then
     * gives null; the directory is fetched twice, once to test and once to read.
     */
    public static String getAppDownloadDir(Context context) {
        if (context.getExternalFilesDir("apk") != null) {
            return context.getExternalFilesDir("apk").getAbsolutePath();
        }
        return null;
    }

    /**
     * Only the path is built; the "apk" subdirectory under the external cache is not created here.
     */
    public static String getAppAPKDir(Context context) {
        if (context.getExternalCacheDir() != null) {
            return context.getExternalCacheDir().getAbsolutePath() + "/apk";
        }
        return null;
    }

    /**
     * Strips the scheme, keeps what follows the last "app-release/" (or else the last '/'), and
     * prefixes apkPath. Example: ".../app-release/a/b.apk" gives apkPath + "/a/b.apk", while
     * "host/x/y.apk" gives apkPath + "/y.apk"; a URL with no '/' is kept whole.
     */
    public static String getApkFileName(String apkPath, String apkUrl) {
        int index = 0;
        String apkFile = "";
        apkFile = apkUrl.replace("https://", "").replace("http://", "");
        String separator = "app-release/";
        index = apkFile.lastIndexOf(separator);
        if (index > -1) {
            apkFile = apkFile.substring(index + separator.length());
        } else {
            index = apkFile.lastIndexOf('/');
            if (index > -1) apkFile = apkFile.substring(index + 1);
        }
        apkFile = apkPath + "/" + apkFile;
        return apkFile;
    }

    /**
     * Returns true once the installer activity has been started, and false when the file is
     * missing or any step throws.
     */
    public static boolean installApk(Context context, final String apkPath) {
        File apkFile = new File(apkPath);

        if (apkFile.exists()) {
            try {
                Intent intent = new Intent();
                //执行动作
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Intent.ACTION_VIEW);
                //执行的数据类型
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Uri contentUri = FileProvider.getUriForFile(App.getInstance(),
                            App.getInstance().getPackageName() + ".fileProvider", new File(apkPath));
                    KLog.e("install, contentUri:" + contentUri);
                    intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                } else {
                    KLog.e("install, apkPath:" + Uri.fromFile(apkFile));
                    intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                }
                context.startActivity(intent);
                return true;
            } catch (Exception e) {
                KLog.i("install fail! " + e.getLocalizedMessage());
                return false;
            }
        } else {
            KLog.i("install, not find file: " + apkPath);
            return false;
        }
    }

    /**
     * getApplicationInfo throws NameNotFoundException for an unknown package; that exception is
     * caught, applicationInfo stays null and the result is false.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = context.getPackageManager().getApplicationInfo(packageName
                    , PackageManager.GET_META_DATA);
        } catch (Exception e) {
            KLog.e(e);
        }
        if (applicationInfo == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 拷贝单个文件
     *
     * @param oldPath String 原文件路径
     * @param newPath String 复制后文件路径
     */
    public static String copyFile(String oldPath, String newPath) {
        // newPath is returned whether or not the copy succeeded.
        copyFile(new File(oldPath), new File(newPath));
        return newPath;
    }

    /**
     * A missing source writes nothing, yet the destination path is still returned; an existing
     * destination is overwritten, and its parent directory must already exist or the open fails
     * and is only logged.
     */
    public static String copyFile(File oldFile, File newFile) {
        try {
            if (oldFile.exists()) { //文件存在时
                // both streams are closed, also when the copy fails
                try (InputStream inStream = new FileInputStream(oldFile); //读入原文件
                     FileOutputStream fs = new FileOutputStream(newFile)) {
                    byte[] buffer = new byte[1024];
                    int byteread = 0; //读取的字节数
                    while ((byteread = inStream.read(buffer)) != -1) {
                        fs.write(buffer, 0, byteread);
                    }
                    fs.flush();
                }
            }
        } catch (Exception e) {

            KLog.e("copy file error");
            e.printStackTrace();

        }
        return newFile.getAbsolutePath();

    }

    /**
     * The request code is fixed at 1002, so the result reaches the fragment's onActivityResult
     * under that code. Any exception, including a fragment not attached to an activity, yields
     * false.
     */
    @SuppressLint("RestrictedApi")
    public static boolean startActivitySafely(BaseFragment fragment, Intent intent) {
        try {
            fragment.startActivityForResult(intent, 1002);
        } catch (ActivityNotFoundException e) {
            KLog.e("ActivityNotFoundException, intent:" + intent.toString());
            return false;
        } catch (NullPointerException e) {
            KLog.e("startActivitySafely NullPointerException");
            return false;
        } catch (Exception e) {
            KLog.e("startActivity error! " + e.getLocalizedMessage());
            return false;
        }
        return true;
    }

    /**
     * Parses an intent URI with no flags. With no action the intent becomes ACTION_VIEW, and MAIN
     * with LAUNCHER gets RESET_TASK_IF_NEEDED so an existing task is brought forward. A syntax
     * error gives null.
     */
    public static Intent createIntent(String uri) {
        try {
            Intent intent = Intent.parseUri(uri, 0);

            if (intent.getAction() == null) {
                intent.setAction(Intent.ACTION_VIEW);
            } else if (intent.getAction().equals(Intent.ACTION_MAIN)) {
                if (intent.getCategories() != null && intent.getCategories().contains(Intent.CATEGORY_LAUNCHER)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                }
            }

            return intent;

        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * SRC_IN keeps each drawable's alpha shape but replaces its colors with the given color,
     * tinting icons solid.
     */
    public static void filterTextDrawableColor(TextView textView, int color) {
        Drawable[] drawables = textView.getCompoundDrawables();
        for (int i = 0; i < drawables.length; i++) {
            if (drawables[i] != null)
                drawables[i].setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    public final static Pattern emailPattern = Pattern.compile(
            "^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$",
            Pattern.CASE_INSENSITIVE);

    public static boolean isValidEmail(final String email) {
        // With both ^ and $ anchors, find() only succeeds when the whole string matches; a null
        // email throws.
        return emailPattern.matcher(email).find();
    }

    public static String getPointsCount(int points) {
        // Values below 10000 are printed as they are, negatives included. Larger values are cut
        // down, never rounded up, to one decimal: 12345 -> "12.3K", 999999 -> "999.9K", 1500000 ->
        // "1.5M". valueOf keeps the decimal value, so 10100 is "10.1K", not the double's 10.0999...
        if (points < 10000)
            return String.valueOf(points);
        else if (points < 1000000) {
            return BigDecimal.valueOf(points / 1000.0).setScale(1, RoundingMode.DOWN).toString() + "K";
        } else {
            // There is no unit beyond M, so the largest int, 2147483647, becomes "2147.4M".
            return BigDecimal.valueOf(points / (1000.0 * 1000)).setScale(1, RoundingMode.DOWN).toString()
                    + "M";
        }
    }

    /**
     * The x and y factors are computed separately, so the aspect ratio can change: 100x50 to
     * 200x200 scales by 2.0 and 4.0. The result is a new bitmap and the source is not recycled
     * here.
     */
    public static Bitmap zoomImg(Bitmap bm, int newWidth, int newHeight) {
        // 获得图片的宽高
        int width = bm.getWidth();
        int height = bm.getHeight();
        // 计算缩放比例
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // 得到新的图片
        return Bitmap.createBitmap(bm, 0, 0, width, height, matrix,
                true);
    }

    public static void readInputStream(String desPath, InputStream inputStream) {
        File file = new File(desPath);
        // An existing destination is kept. The stream is read only when the file is written, and
        // closed either way.
        try (InputStream in = inputStream) {
            // A missing parent directory makes the FileOutputStream throw FileNotFoundException,
            // which is only printed.
            if (!file.exists()) {
                try (FileOutputStream fos = new FileOutputStream(file)) {
                    // a fixed buffer: available() may be 0 while the stream still has bytes
                    byte[] buffer = new byte[1024];
                    int lenght = 0;
                    while ((lenght = in.read(buffer)) != -1) {
                        fos.write(buffer, 0, lenght);
                    }
                    fos.flush();
                }
            }
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns desc unchanged when it contains either marker text, otherwise null; a null desc
     * throws.
     */
    public static String getInstallInfo(String desc) {
        return (desc.contains("StatusSaver App Download") || desc.contains("StatusSaver Lucky Money Download(")) ?
                desc : null;
    }

    /**
     * Deletes depth-first: File.delete fails on a non-empty directory, so children go before their
     * parent. Return values of delete are ignored, and a path that does not exist is skipped by
     * both branches.
     */
    public static void deleteFile(File file) {
        //如果这个文件是一个文件，递归的出口
        if (file.isFile()) {
            file.delete();
            return;
        }
        //不是文件就是文件夹
        // 递归的进入，把文件夹里面的每一个人 都给执行deleteFile
        if (file.isDirectory()) {
            File[] fileArray = file.listFiles();
            // listFiles returns null on an I/O error as well as for an empty listing; either way
            // only the directory itself is tried.
            if (fileArray == null || fileArray.length == 0) {
                file.delete();
                return;
            }
            for (File childFile : fileArray) {
                deleteFile(childFile);
            }
            //把文件夹本身内部都执行完之后，最后将文件夹本身再删除
            file.delete();
        }
    }

    /**
     * "0.0#" prints one or two decimals: 500 gives "500.0B", 1536 gives "1.5K", 1500000 gives
     * "1.43M" (1500000 / 1048576 = 1.4305...).
     */
    public static String formatFileSizeString(long byteSize) {
        DecimalFormat df = new DecimalFormat("0.0#");// 格式化小数
        double size = byteSize;
        String sizeStr = "";
        if (size < SIZE_FORMAT_KB) {
            sizeStr = df.format(size) + "B";
        } else if (size < SIZE_FORMAT_MB) {
            sizeStr = df.format(size / SIZE_FORMAT_KB) + "K";
        } else if (size < SIZE_FORMAT_GB) {
            sizeStr = df.format(size / SIZE_FORMAT_MB) + "M";
        } else {// 除以1G，最多保留两位小数
            size = size / SIZE_FORMAT_GB;
            sizeStr = df.format(size) + "G";
        }
        return sizeStr;
    }

    /**
     * Suffix check without a dot and ignoring case, so "clip.mp4", "CLIP.MP4" and "xmp4" all count
     * as video; a null path throws.
     */
    public static boolean isVideo(String filePath) {
        String upperFilePath = filePath.toUpperCase();
        return upperFilePath.endsWith("MP4")
                || upperFilePath.endsWith("3GP")
                || upperFilePath.endsWith("3GPP")
                || upperFilePath.endsWith("3G2")
                || upperFilePath.endsWith("WMV")
                || upperFilePath.endsWith("3GPP2");
    }

    /**
     * Shrinks the bitmap to 20% and blurs with radius 14 before setting it as the view background;
     * 1000x500 is blurred at 200x100 and stretched back by the drawable. API 17 is where
     * ScriptIntrinsicBlur is available.
     */
    public static void blurBackground(View view, Bitmap bitmap) {
        if (null != bitmap && null != view && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Bitmap blurBitmap = blur(view.getContext(), bitmap, 14, 0.2f);

            if (null != blurBitmap)
                view.setBackground(new BitmapDrawable(view.getResources(), blurBitmap));
        }
    }

    public static void blurText(Context context, Bitmap bitmap, TextView textView, ImageView imageView) {
        float scale = 0.125f;
        // Samples the area under the TextView at 1/8 size; a measured width or height under 8
        // pixels truncates to 0 and createBitmap throws IllegalArgumentException.
        Bitmap blurBitmap = Bitmap.createBitmap((int) (textView.getMeasuredWidth() * scale), (int) (textView.getMeasuredHeight() * scale), Constants.BITMAP_CONFIG);

        final Canvas canvas = new Canvas(blurBitmap);
        final Paint paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        // Shifting by the view's left and top moves its top-left corner to the origin, so bitmap
        // is read in the coordinates of the TextView's parent.
        canvas.translate(-textView.getLeft() * scale, -textView.getTop() * scale);
        canvas.scale(scale, scale);
        canvas.drawBitmap(bitmap, 0, 0, paint);

        // A scale of 8 undoes the 1/8 reduction before the radius-1 blur, and zoomImg then
        // corrects rounding to the exact size: a 400x80 view goes 50x10, 400x80, 400x80.
        blurBitmap = blur(context, blurBitmap, 1, 8.0f);
        blurBitmap = zoomImg(blurBitmap, textView.getMeasuredWidth(), textView.getMeasuredHeight());
        imageView.setBackground(new BitmapDrawable(context.getResources(), blurBitmap));
    }

    /**
     * Scales the bitmap by the given factor and blurs it with RenderScript.
     *
     * @return the blurred bitmap
     */
    public static Bitmap blur(Context context, Bitmap bitmap, int radius, float scale) {
        // The source is resized first by scale; filtering is off, so scaling uses
        // nearest-neighbour sampling.
        Bitmap input = Bitmap.createScaledBitmap(bitmap,
                Math.round(bitmap.getWidth() * scale),
                Math.round(bitmap.getHeight() * scale),
                false);

        Bitmap output = Bitmap.createBitmap(input);

        RenderScript renderScript = RenderScript.create(context);
        RenderScript.RSMessageHandler mMessager = new RenderScript.RSMessageHandler();
        renderScript.setMessageHandler(mMessager);
        ScriptIntrinsicBlur blurEffect =
                ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        Allocation blurInput = Allocation.createFromBitmap(renderScript, input,
                Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
        Allocation blurOutput = Allocation.createFromBitmap(renderScript, output,
                Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
        // ScriptIntrinsicBlur accepts radii above 0 and up to 25; values outside that range throw.
        blurEffect.setRadius(radius);
        blurEffect.setInput(blurInput);
        // The kernel writes into the output allocation, and copyTo moves those pixels back into
        // the output bitmap.
        blurEffect.forEach(blurOutput);
        blurOutput.copyTo(output);

        input.recycle();
        // The context is destroyed before its allocations, and destroying the allocations
        // afterwards can raise RSInvalidStateException, which is caught and logged.
        renderScript.destroy();
        try {
            blurInput.destroy();
            blurOutput.destroy();
        } catch (RSInvalidStateException e) {
            KLog.e("RSInvalidStateException" + e.getLocalizedMessage());
        }
        return output;
    }

    public static void clearClipboard(Context context) {
        final android.content.ClipboardManager clipboardManager =
                (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboardManager == null)
            return;
        // Replaces the primary clip with an empty plain-text clip with no label.
        ClipData data = ClipData.newPlainText(null, "");
        clipboardManager.setPrimaryClip(data);
    }

    /**
     * Only the first item's text is read; a missing clip, a non-text item or empty text all give
     * null, as does any API level below 19.
     */
    public static String getClipContent(Context context) {
        String content = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            android.content.ClipboardManager clipboardManager =
                    (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboardManager == null)
                return content;
            if (clipboardManager.hasPrimaryClip()
                    && clipboardManager.getPrimaryClip().getItemCount() > 0) {
                CharSequence addedText = clipboardManager.getPrimaryClip().getItemAt(0).getText();
                String addedTextString = addedText == null ? null : addedText.toString();
                if (!TextUtils.isEmpty(addedTextString)) {
                    content = addedTextString;
                }
            }
        }

        return content;
    }

    public static boolean isAppPause;
    public static long appEnterTime = 0;

    /**
     * Returns null both for a missing or unreadable directory and for an empty one, never an empty
     * list. Arrays.asList gives a fixed-size list, so add and remove throw.
     */
    public static List<File> getMediasFromSdcard(String imagefileDirectory) {
        File imagefile = new File(imagefileDirectory);
        List<File> files = null;
        if (imagefile.exists()) {
            File[] files1 = imagefile.listFiles();
            if (files1 != null && files1.length > 0) {
                files = Arrays.asList(files1);
            }
        }
        return files;
    }

    public static void notifyUpdateMediaFile(Context context, File mediaFile) {
        KLog.d("notifyUpdateMediaFile mediaFile:" + mediaFile);
        Intent scannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(mediaFile);
        scannerIntent.setData(contentUri);
        context.sendBroadcast(scannerIntent);
    }

    public static String getReferrer(String utmContent) {
        String referrer = null;
        if (utmContent != null && !TextUtils.isEmpty(utmContent)) {
            if (utmContent.contains("https://")) {
                try {
                    String[] contents = utmContent.split("https://");
                    String content = contents[1];
                    content = "https://" + content;
                    String path = Uri.parse(content.split(" ")[0]).getPath();
                    referrer = "referrer" + '=' + URLEncoder.encode(path, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return referrer;
    }


    public static void requestStoragePermission(Context context, int requestCode) {
        // The context must be an Activity, or the cast throws ClassCastException; the answer
        // arrives in that activity's onRequestPermissionsResult with requestCode.
        ActivityCompat.requestPermissions((Activity) context, new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, requestCode);
    }

    public static void requestStoragePermission(Fragment fragment, int requestCode) {
        // The answer is delivered to this fragment's own onRequestPermissionsResult with
        // requestCode.
        fragment.requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, requestCode);
    }

    /**
     * An existing file is returned as it is, without writing. The format is PNG when the name ends
     * with "png" (case-sensitive), otherwise JPEG, both at quality 100.
     */
    public static File saveImageToSdcard(String imageFileDirectory, String imageName, Bitmap bitmap) {
        File dir = new File(imageFileDirectory);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File imageFile = new File(imageFileDirectory, imageName);
        KLog.d("saveImageToSdcard imageName: " + imageName);
        if (imageFile.exists())
            return imageFile;
        else {
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(imageFile);
                if (imageName.endsWith("png"))
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                else
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                // The finally block still runs after this return, and a failing close replaces the
                // result with null.
                return imageFile;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (null != fos) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        return null;
                    }
                }
            }
        }
        return null;
    }

    public static File saveImageToSdcard(String imageFileDirectory, String imageName, ByteBuffer byteBuffer) {
        File dir = new File(imageFileDirectory);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File imageFile = new File(imageFileDirectory, imageName);
        KLog.d("saveImageToSdcard imageName: " + imageName);
        if (imageFile.exists())
            return imageFile;
        else {
            // Consumes the buffer's remaining bytes, moving its position to the limit; when the
            // file already exists the buffer is left untouched.
            byte[] bytes = new byte[byteBuffer.remaining()];
            byteBuffer.get(bytes, 0, bytes.length);
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(imageFile);
                fos.write(bytes);
                fos.flush();

                return imageFile;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (null != fos) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        return null;
                    }
                }
            }
        }
        return null;
    }

    public static File saveImageToSdcard(String imageFileDirectory, String imageName, File imageFile) {
        File dir = new File(imageFileDirectory);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File desImageFile = new File(imageFileDirectory, imageName);
        KLog.d("saveImageToSdcard imageName: " + imageName);
        if (desImageFile.exists())
            return desImageFile;
        else {
            // A missing source file makes copyFile write nothing, yet the same, possibly
            // nonexistent, destination is returned.
            copyFile(imageFile.getPath(), desImageFile.getPath());
        }
        return desImageFile;
    }

    /**
     * 将raw资源文件复制到指定路径
     *
     * @param context
     * @param rawID
     * @param desPath
     */
    public static void copyFilesFromRaw(Context context, int rawID, String desPath) {

        InputStream inputStream = context.getResources().openRawResource(rawID);

        // readInputStream closes the resource stream; if desPath already exists, the raw resource
        // is not copied again.
        readInputStream(desPath, inputStream);
    }


    /**
     * Keeps the last '/'-separated segment, query included: "a/b/c.jpg?x=1" gives "c.jpg?x=1",
     * "a/b/" gives "b", and "/" splits to nothing and is returned unchanged; null stays null.
     */
    public static String getMediaNameByUrl(String imageUrl) {
        if (null != imageUrl) {
            String[] params = imageUrl.split("/");
            if (params.length >= 1) {
                imageUrl = params[params.length - 1];
            }

        }
        return imageUrl;
    }

    public static String getAppDir(Context context) {
        String appDir = null;
        if (context.getExternalCacheDir() != null) {
            appDir = context.getExternalCacheDir().getAbsolutePath();
        }
        return appDir;
    }

    public static String getAppUserAgent() {
        // Prefixes the system http.agent property with the app name and numeric version code; an
        // unset property appends the text "null".
        return "StatusSaver" + "/" + String.valueOf(BuildConfig.VERSION_CODE) + " " + System.getProperty("http.agent");
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = null;
        NetworkInfo info = null;
        // A null context yields false; getActiveNetworkInfo returns null with no default network,
        // which is also false.
        if (context != null) {
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            info = connectivityManager.getActiveNetworkInfo();
        }
        return info != null && info.isConnectedOrConnecting();
    }

    public static String formatDateString(Context context, long timeInMillis) {
        // Both formats follow the device locale and the user's 12/24-hour setting; timeInMillis is
        // epoch milliseconds, and date and time are joined by a space.
        DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
        DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);
        Date date = new Date(timeInMillis);
        return dateFormat.format(date) + " " + timeFormat.format(date);
    }
}
