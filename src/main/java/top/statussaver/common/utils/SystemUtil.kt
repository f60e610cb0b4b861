/*
 * Gathers static helpers in SystemUtil's companion for file copying, media type and name detection
 * from paths, screen and video sizes, device and network checks, delayed execution and analytics
 * logging. The save paths run through RxJava: copyToAnotherDirectory and
 * saveMediaFileWithProgressDialog wrap FileCopySubscriber and DownloadSubscriber in an Observable
 * on the io scheduler. Both subscribers end in copyFile and name the target with
 * getMediaNameByUrl. saveMediaFileWithProgressDialog also connects an optional CustomProgress
 * dialog to download progress, result, error and cancel through small listener classes. Shared
 * mutable state lives in companion fields: the cached screen size, plus headInfo and uniqueId,
 * which keep their defaults until init runs.
 */
package top.statussaver.common.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Point
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.media.MediaMetadataRetriever
import android.net.ConnectivityManager
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.util.TypedValue
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.Glide
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.Locale
import java.util.concurrent.TimeUnit

import top.statussaver.base.data.utils.HeadInfoUtils
import top.statussaver.common.R
import top.statussaver.common.glide.ProgressLoader
import top.statussaver.common.widget.CustomProgress

/**
 * Callers reach every member through the companion object, so no instance is needed.
 */
class SystemUtil {
    companion object {
        /**
         * Screen size cache, filled together by getScreenHeight or getScreenWidth; a width of 0
         * means not yet measured.
         */
        var SCREEN_WIDTH = 0
        var SCREEN_HEIGHT = 0
        var downLoadCount = 0
        /**
         * Hash of HeadInfoUtils.uuid, set by init; it stays 0 until init runs, and two different
         * ids can share a hash.
         */
        var uniqueId: Int = 0

        /**
         * Copies oldFile into newFile in 1024-byte chunks, truncating any file already at newFile,
         * and returns newFile's absolute path. If oldFile does not exist, nothing is written and
         * nothing is thrown, but the path is still returned, so callers must check newFile
         * themselves; FileCopySubscriber and DownloadSubscriber do so.
         */
        @Throws(IOException::class)
        fun copyFile(
            oldFile: File,
            newFile: File
        ): String {
            if (oldFile.exists()) { //file exists
                // use closes both streams, also when the copy throws.
                FileInputStream(oldFile).use { inputStream: InputStream ->
                    FileOutputStream(newFile).use { fileOutputStream ->
                        val buffer = ByteArray(1024)
                        // Starting at 0 makes the first pass write nothing and then read; the loop
                        // ends once read returns -1 at end of stream, after the last real chunk
                        // has been written.
                        var byteRead = 0
                        while (byteRead != -1) {
                            fileOutputStream.write(buffer, 0, byteRead)
                            byteRead = inputStream.read(buffer)
                        }
                        fileOutputStream.flush()
                    }
                }
            }
            return newFile.absolutePath
        }

        /**
         * Returns a copy of sentBitmap shrunk by scale, with each side rounded and kept at least 1
         * pixel; for example, 1080x1920 at 0.005 gives round(5.4)=5 by round(9.6)=10.
         */
        @Suppress("SameParameterValue")
        fun blur(context: Context, sentBitmap: Bitmap, radius: Int, scale: Float): Bitmap? {
            val width: Int = Math.round(sentBitmap.width * scale)
            val height: Int = Math.round(sentBitmap.height * scale)
            val inputBitmap: Bitmap = Bitmap.createScaledBitmap(sentBitmap, if (width > 0) width else 1, if (height > 0) height else 1, false)
            return Bitmap.createBitmap(inputBitmap)
        }

        /**
         * Does nothing if either argument is null. The tiny bitmap from blur at scale 0.005 is
         * stretched across the whole view as its background, so only broad areas of colour remain
         * visible.
         */
        fun blurBackground(contentView: View?, bitmap: Bitmap?) {
            if (bitmap != null && contentView != null) {
                val context = contentView.context
                val blurBitmap = blur(context, bitmap, 14, 0.005f)
                if (LogUtil.DEBUG) Log.d(LogUtil.TAG, "blurBackground $blurBitmap")
                if (blurBitmap != null) {
                    contentView.setBackgroundDrawable(BitmapDrawable(contentView.resources, blurBitmap))
                }
            }
        }

        /**
         * Emits true once and completes after the file at path has been copied into the savePath
         * directory under the name from getMediaNameByUrl. The work runs on the io scheduler and,
         * with no observeOn here, so do the subscriber's callbacks; nothing happens until someone
         * subscribes.
         */
        fun copyToAnotherDirectory(path: String, savePath: String): Observable<Boolean> {
            return Observable
                .create(FileCopySubscriber(path, savePath))
                .subscribeOn(Schedulers.io())
        }

        /**
         * Converts dp to pixels with the display density and truncates the result; for example,
         * 10dp at density 2.75 gives 27.5, returned as 27.
         */
        fun dp2px(context: Context, dpValue: Float): Int {
            val displayMetrics = context.resources.displayMetrics
            return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, displayMetrics).toInt()
        }

        /**
         * Returns the last non-empty segment between slashes, or the whole input when there is
         * none. For example, a/b/c.mp4 gives c.mp4 and a/b/ gives b, while a query such as
         * c.mp4?x=1 stays part of the name.
         */
        fun getMediaNameByUrl(mediaUrl: String): String? {
            return mediaUrl.split("/".toRegex()).dropLastWhile { it.isEmpty() }.lastOrNull {
                it.isNotEmpty()
            } ?: mediaUrl
        }

        fun getMediaPlaceHolderId() = R.color.place_holder_color1

        /**
         * Lower-case extensions with their leading dot, matched by getMediaType against a
         * lower-cased suffix.
         */
        val IMAGE_SUPPORT_FORMATS = listOf(".bmp", ".jpg", ".png", ".jpeg", ".webp")
        val VIDEO_SUPPORT_FORMATS = listOf(".mp4", ".avi", ".3gp", ".rmvb", ".mpg", ".flv")

        /**
         * @param mediaPath media path
         * @param defaultType  media type
         */
        fun getMediaType(mediaPath: String, defaultType: Int): Int {
            // The suffix runs from the last dot to the end of the string. i < 1 covers both a path
            // with no dot and one whose only dot is at index 0, as in .mp4, and both give
            // defaultType. For example, /x/CLIP.MP4 gives .mp4 and ITEM_TYPE_VIDEO, while
            // dir.v2/file yields the suffix .v2/file and falls to defaultType.
            val i = mediaPath.lastIndexOf(".")
            if (i < 1) {
                return defaultType
            }
            val suffix = mediaPath.substring(i)
            // .gif is checked first and maps to its own type, apart from the image list.
            return when (suffix.lowercase(Locale.getDefault())) {
                ".gif" -> Constants.ITEM_TYPE_GIF
                in IMAGE_SUPPORT_FORMATS -> Constants.ITEM_TYPE_IMAGE
                in VIDEO_SUPPORT_FORMATS -> Constants.ITEM_TYPE_VIDEO
                else -> defaultType
            }
        }

        /**
         * Both screen getters measure with getRealSize, which includes the system bars, and fill
         * both fields at once. They check only SCREEN_WIDTH, so after the first measurement
         * neither getter measures again and both keep returning the first values.
         */
        fun getScreenHeight(context: Activity): Int {
            if (SCREEN_WIDTH == 0) {
                val point = Point()
                val defaultDisplay = context.windowManager.defaultDisplay
                defaultDisplay.getRealSize(point)
                SCREEN_HEIGHT = point.y
                SCREEN_WIDTH = point.x
            }
            return SCREEN_HEIGHT
        }

        fun getScreenWidth(context: Activity): Int {
            if (SCREEN_WIDTH == 0) {
                val point = Point()
                val defaultDisplay = context.windowManager.defaultDisplay
                defaultDisplay.getRealSize(point)
                SCREEN_HEIGHT = point.y
                SCREEN_WIDTH = point.x
            }
            return SCREEN_WIDTH
        }

        /**
         * Built anew on each read by appending the JVM http.agent property to a fixed client
         * prefix; a missing property appears as the text null.
         */
        val userAgent: String
            get() = "MediaClient/107 " + System.getProperty("http.agent")

        /**
         * Returns [width, height] in that order. It returns null when the source cannot be opened
         * or when either value is missing or not a number, because Integer.valueOf then throws and
         * the catch turns that into null. finally releases the retriever in every case.
         */
        fun getVideoSize(mediaPath: String): IntArray? {
            val retriever = MediaMetadataRetriever()
            return try {
                retriever.setDataSource(mediaPath)
                val height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)
                val width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
                intArrayOf(Integer.valueOf(width), Integer.valueOf(height))
            } catch (e: Exception) {
                if (LogUtil.DEBUG) Log.e(LogUtil.TAG, "getVideoSize Exception! " + e.localizedMessage)
                null
            } finally {
                retriever.release()
            }
        }

        /**
         * JSON of HeadInfoUtils.getHeadInfo, written only by init; it stays empty until init runs.
         */
        var headInfo = ""
            private set

        /**
         * Must run before headInfo or uniqueId are read; calling it again recomputes both.
         */
        fun init(context: Context) {
            headInfo = Gson().toJson(HeadInfoUtils.getHeadInfo(context))
            uniqueId = HeadInfoUtils.uuid(context).hashCode()
            if (LogUtil.DEBUG) Log.d(LogUtil.TAG, "SystemUtil $uniqueId")
        }

        /**
         * Returns false for a null context, for no active network, or when the
         * ACCESS_NETWORK_STATE permission is missing, which makes the connectivity lookup throw
         * SecurityException.
         */
        @Suppress("unused")
        fun isNetworkAvailable(context: Context?): Boolean {
            return if (context == null) {
                false
            } else try {
                val connectivityManager =
                    context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val activeNetworkInfo =
                    connectivityManager.activeNetworkInfo
                activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting
            } catch (e: SecurityException) {
                if (LogUtil.DEBUG) Log.e(
                    LogUtil.TAG,
                    "SecurityException.  requires ACCESS_NETWORK_STATE permission."
                )
                false
            }
        }

        @Suppress("unused")
        fun isPackageInstalled(context: Context, pkgName: String): Boolean {
            // Any exception, typically PackageManager.NameNotFoundException for a package that is
            // not present, counts as not installed.
            val applicationInfo = try {
                context.packageManager.getApplicationInfo(pkgName, PackageManager.GET_META_DATA)
            } catch (e: Exception) {
                if (LogUtil.DEBUG) Log.v(LogUtil.TAG, e.localizedMessage)
                null
            }
            return applicationInfo != null
        }

        /**
         * Emits one dummy value, waits delayTime ms, then runs runnable on an io thread. The
         * Disposable is dropped, so the call cannot be cancelled. With no error consumer, an
         * exception thrown by runnable goes to RxJavaPlugins' global error handler.
         */
        @SuppressLint("CheckResult")
        fun runOnThread(runnable: Runnable, delayTime: Long) {
            Observable.just("")
                .delay(delayTime, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(ThreadRunConsumer(runnable))
        }

        /**
         * save gif or video
         */
        fun saveMediaFileWithProgressDialog(
            context: Context, url: String, savePath: String,
            dialogTitle: String?, showProgress: Boolean,
            onNext: Consumer<File>,
            onError: Consumer<Throwable>
        ) {
            // An empty url or savePath returns at once without calling onNext or onError.
            if (TextUtils.isEmpty(url) || TextUtils.isEmpty(savePath)) return
            // A dialog is created only when one is requested and the context is an
            // AppCompatActivity. Otherwise progress is null, every progress? call below is
            // skipped, and the download still runs.
            val progress = if (showProgress && context is AppCompatActivity) {
                CustomProgress(context)
            } else null
            progress?.setShowCancel(false)
            dialogTitle?.let {
                progress?.setProgressTitle(it)
            }
           progress?.setCanceledOnTouchOutside(false)
            // The download uses the URL that VideoCacheUtil returns, and DownloadSubscriber also
            // names the saved file from that URL rather than from url.
            val actionUrl = VideoCacheUtil.getVideoProxyUrl(url, context)
            if (LogUtil.DEBUG) Log.d(LogUtil.TAG, "saveMediaFileWithProgressDialog $actionUrl")
            // monitorProgress is given a ProgressUpdateAction bound to this call's dialog, or to
            // null when there is no dialog.
            ProgressLoader.getIns(context.applicationContext)
                .monitorProgress(ProgressUpdateAction(progress))
            // The download runs on io, and both consumers run on the main thread, where they
            // dismiss the dialog before handing over to the caller.
            val disposable = Observable
                .create(
                    DownloadSubscriber(
                        context, actionUrl,
                        savePath
                    )
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    ProgressFileConsumer(progress, onNext),
                    ProgressErrorConsumer(progress, onError)
                )
            // Set only after subscribe, because cancelling disposes the returned Disposable, which
            // stops delivery to onNext and onError.
            progress?.setProgressListener(DisposeOnCancelListener(disposable))
            progress?.setOnDismissListener(NoOpDismissListener)
            // When this method runs on the main thread, show happens before any result arrives,
            // since observeOn(mainThread) posts results to the main looper only after this call
            // returns.
            progress?.show()
        }

    /**
     * Behaves like runOnThread: runnable runs on an io thread after delayTime ms and cannot be
     * cancelled.
     */
    @SuppressLint("CheckResult")
    fun setTimeOut(runnable: Runnable, delayTime: Long) {
        Observable.just("")
            .delay(delayTime, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe(TimeOutConsumer(runnable))
    }

    /**
     * Like setTimeOut, but observeOn moves the run onto the Android main thread, so runnable may
     * touch views.
     */
    @Suppress("unused")
    @SuppressLint("CheckResult")
    fun setTimeOutOnMainThread(runnable: Runnable, delayTime: Long) {
        Observable.just("")
            .delay(delayTime, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(MainThreadTimeOutConsumer(runnable))
    }

        /**
         * This consumer and the next two ignore the dummy string and run their runnable on
         * whatever thread the chain delivers on.
         */
        private class TimeOutConsumer(private val runnable: Runnable) : Consumer<String> {
            override fun accept(string: String) {
                runnable.run()
            }
        }

        private class MainThreadTimeOutConsumer(private val runnable: Runnable) : Consumer<String> {
            override fun accept(string: String) {
                runnable.run()
            }
        }

        private class ThreadRunConsumer(private val runnable: Runnable) : Consumer<String> {
            override fun accept(string: String) {
                runnable.run()
            }
        }

        /**
         * Bound to one dialog, and with a null dialog it only logs. part becomes the current
         * progress and total the maximum.
         */
        private class ProgressUpdateAction(private val progress: CustomProgress?) : (Int, Int) -> Unit {
            override fun invoke(part: Int, total: Int) {
                if (LogUtil.DEBUG) Log.d(LogUtil.TAG, "handleProgress $part $total")
                progress?.setProgress(part)
                progress?.setMax(total)
            }
        }

        /**
         * Does nothing on dismiss, so dismissing the dialog without cancelling leaves the download
         * running.
         */
        private object NoOpDismissListener : DialogInterface.OnDismissListener {
            override fun onDismiss(dialog: DialogInterface?) {

            }
        }

        /**
         * Closes the dialog before passing the error on, so the caller's handler sees no open
         * dialog.
         */
        private class ProgressErrorConsumer(
            private val progress: CustomProgress?,
            private val onError: Consumer<Throwable>
        ) : Consumer<Throwable> {
            override fun accept(throwable: Throwable) {
                if (LogUtil.DEBUG) Log.e(
                    LogUtil.TAG,
                    "saveMediaWithProgressDialog onError:" + throwable.localizedMessage
                )
                progress?.dismiss()
                onError.accept(throwable)
            }
        }

        /**
         * Follows the same order on success: dismiss first, then pass the saved file to onNext.
         */
        private class ProgressFileConsumer(
            private val progress: CustomProgress?,
            private val onNext: Consumer<File>
        ) : Consumer<File> {
            override fun accept(file: File) {
                if (LogUtil.DEBUG) Log.d(
                    LogUtil.TAG,
                    " saveMediaWithProgressDialog onNext: " + file.absolutePath
                )
                progress?.dismiss()
                onNext.accept(file)
            }
        }

        /**
         * Cancelling the dialog disposes the whole chain; after that the emitter drops its calls,
         * so neither a file nor an error reaches the caller.
         */
        private class DisposeOnCancelListener(private val disposable: Disposable) :
            CustomProgress.ProgressListener {
            override fun onCancelProgress() {
                if (LogUtil.DEBUG) Log.d(LogUtil.TAG, "onCancelProgress")
                disposable.dispose()
            }
        }

        /**
         * The target is savePath plus getMediaNameByUrl(path); for example, /a/b/img.jpg copied
         * into /Saved gives /Saved/img.jpg, overwriting any file of that name. Success is judged
         * only by the target existing after the copy.
         */
        private class FileCopySubscriber(
            private val path: String,
            private val savePath: String
        ) : ObservableOnSubscribe<Boolean> {
            @Throws(Exception::class)
            override fun subscribe(emitter: ObservableEmitter<Boolean>) {
                if (TextUtils.isEmpty(path) || TextUtils.isEmpty(savePath)) {
                    emitter.onError(Throwable("File path or directory path is empty"))
                }
                val copyFile = File(path)
                val saveDir = File(savePath)
                val saveFile = File(savePath + "/" + getMediaNameByUrl(path))
                // mkdirs also creates missing parent directories; if it fails, the failure
                // surfaces as an IOException when the copy opens the output file.
                if (!saveDir.exists()) {
                    saveDir.mkdirs()
                }
                try {
                    copyFile(copyFile, saveFile)
                } catch (e: IOException) {
                    emitter.onError(e)
                }

                if (saveFile.exists()) {
                    emitter.onNext(true)
                    emitter.onComplete()
                } else {
                    // nothing was copied (e.g. the source is gone): the callers' error path
                    emitter.tryOnError(Throwable("File copy failed"))
                }
            }
        }

        /**
         * Asks Glide to fetch url at original size into its own disk cache, and blocks the io
         * thread on the returned future until that file is ready. It then copies the cached file
         * to savePath under the name taken from url.
         */
        private class DownloadSubscriber( private val context: Context,
            private val url: String,
            private val savePath: String) : ObservableOnSubscribe<File> {
            @Throws(Exception::class)
            override fun subscribe(emitter: ObservableEmitter<File>) {
                val future = Glide
                    .with(context)
                    .load(url)
                    .listener(object : RequestListener<Drawable> {
                        // Both callbacks replace Glide's GlideUrl-to-InputStream loader with
                        // OkHttpUrlLoader.Factory in the shared registry, which changes how later
                        // Glide loads in the process fetch URLs. Returning false leaves Glide's
                        // normal handling of the result in place.
                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Drawable>?,
                            isFirstResource: Boolean
                        ): Boolean {
                            val glide = Glide.get(context)
                            glide.registry.replace(
                                GlideUrl::class.java,
                                InputStream::class.java,
                                OkHttpUrlLoader.Factory()
                            )
                            val rootCauses = e!!.logRootCauses("loadError")
                            if (LogUtil.DEBUG) Log.e(LogUtil.TAG, " loadError $rootCauses")
                            return false
                        }

                        override fun onResourceReady(
                            resource: Drawable,
                            model: Any,
                            target: Target<Drawable>,
                            dataSource: DataSource,
                            isFirstResource: Boolean
                        ): Boolean {
                            val glide = Glide.get(context)
                            glide.registry.replace(
                                GlideUrl::class.java,
                                InputStream::class.java,
                                OkHttpUrlLoader.Factory()
                            )
                            return false
                        }

                    })
                    .downloadOnly(Target.SIZE_ORIGINAL,Target.SIZE_ORIGINAL)
                try {
                    // get blocks until Glide finishes, and throws if the load fails or the thread
                    // is interrupted; the catch below turns either case into an error.
                    val copyFile = future.get()
                    val fileName = getMediaNameByUrl(url)
                    val saveFile = File(savePath + "/" + fileName)
                    val saveDir = File(savePath);
                    if (!saveDir.exists()) {
                        saveDir.mkdirs()
                    }
                    copyFile(copyFile, saveFile)
                    // A zero-length copy also counts as a failure here, a stricter test than the
                    // one in FileCopySubscriber.
                    if (saveFile.exists() && saveFile.length() > 0) {
                        emitter.onNext(saveFile)
                        emitter.onComplete()
                    } else {
                        emitter.onError(Throwable("copy error"))
                    }
                } catch (e: Exception) {
                    if (LogUtil.DEBUG) Log.e(LogUtil.TAG, "Exception:$e")
                    e.printStackTrace()
                    // a failed download ends the dialog and reaches onError (a cancelled one has nobody to tell)
                    emitter.tryOnError(e)
                }
            }
        }

        /**
         * Logs a Firebase Analytics event named action, and a null context skips logging. data is
         * copied into a new Bundle, so a null data sends the event with no parameters.
         */
        @Suppress("unused")
        fun traceSystemEvent(action: String, context: Context?, data: Bundle?) {
            if (context == null) {
                return
            }
            val firebaseAnalytics = FirebaseAnalytics.getInstance(context)
            val params = Bundle()
            data?.let {
                params.putAll(it)
            }
            firebaseAnalytics.logEvent(action, params)
        }
    }
}
