/*
 * Loads images through Glide and saves remote media to the app directory. load shows a URL as a
 * bitmap with optional callbacks, loadLocalGif plays a GIF resource, and preloadSourceBitmap fills
 * Glide's caches without a view. saveMediaWithProgressDialog ties a RoundProgress dialog to
 * ProgressLoader, which installs an OkHttp loader that reports bytes to a Handler. The download
 * then runs on an io thread, and the copied file or the error arrives on the main thread. The
 * progress loader must be installed before the request starts, and the request's listener swaps in
 * a plain loader when the load ends.
 */
package top.statussaver.base.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.socks.library.KLog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.InputStream;
import java.util.concurrent.Future;

import top.statussaver.base.utils.SystemUtils;

public class ImageLoadUtil {

    /**
     * Caches both source data and decoded results on disk and shows placeholderId while loading.
     * Both listener methods return false, so Glide still finishes its normal handling of the
     * target. imageListener may be null.
     */
    public static void load(Context context, ImageView imageView, String url, final ImageLoadListener imageListener, int placeholderId){
        KLog.d("load url:" + url);
        GlideApp.with(context)
                .asBitmap()
                .load(url)
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL)
                        .placeholder(placeholderId))
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        if (imageListener != null) imageListener.loadFail(url);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        Rect rect = new Rect(0, 0, resource.getWidth(), resource.getHeight());
                        if (imageListener != null) imageListener.loadSuccess(url, resource);
                        return false;
                    }
                })
                .into(new ImageViewTarget<Bitmap>(imageView) {
                    // Glide may reuse a cleared bitmap, so the view drops it. This runs after the
                    // base class handling, which leaves the view with no image.
                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                        super.onLoadCleared(placeholder);
                        if (imageView != null) imageView.setImageBitmap(null);
                    }

                    @Override
                    public void setResource(@Nullable Bitmap resource) {
                        // Null or recycled bitmaps are ignored, so the view keeps whatever it
                        // already shows instead of drawing a bitmap that can no longer be used.
                        if(imageView != null && resource != null && !resource.isRecycled()) {
                            imageView.setImageBitmap(resource);
                        }
                    }
                });
    }

    /**
     * imageFile is a resource id, decoded as an animated GIF straight into the view with Glide's
     * default options.
     */
    public static void loadLocalGif(Context context, ImageView imageView, int imageFile){
        KLog.d("loadLocalGif imageFile:" + imageFile);
        GlideApp.with(context)
                .asGif()
                .load(imageFile)
                .into(imageView);
    }

    /**
     * Fetches and decodes the bitmap without any view, only warming Glide's caches. RESOURCE
     * caches the decoded result on disk rather than the source, and priority orders this request
     * against others.
     */
    public static void preloadSourceBitmap(Context context, final String url, final ImageLoadListener imageListener, Priority priority){
        KLog.d("preloadSourceBitmap url:" + url);
        GlideApp.with(context)
                .asBitmap()
                .load(url)
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.RESOURCE).priority(priority))
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        if (imageListener != null) imageListener.loadFail(url);
                        KLog.i("preloadSourceBitmap, onLoadFailed:" + url);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        if (imageListener != null) imageListener.loadSuccess(url, resource);
                        KLog.i("preloadSourceBitmap, onResourceReady:" + url);
                        return false;
                    }
                })
                .preload();
    }

    /**
     * Both callers in this class pass the decoded Bitmap as resource, and url is the string that
     * was requested.
     */
    public interface ImageLoadListener{
        void loadFail(String url);
        void loadSuccess(String url, Object resource);
    }

    /**
     * Must run on a thread with a Looper, usually the main thread, since it builds a dialog and a
     * Handler bound to the current thread.
     */
    public static void saveMediaWithProgressDialog(Context context, String url, String targetFileName, Consumer<File> consumerSuccess, Consumer<Throwable> consumerFail) {
        RoundProgress progress = new RoundProgress(context);
        // Touching outside cannot close the dialog. Only back press does, and that also cancels
        // the download through the listener set below.
        progress.setCanceledOnTouchOutside(false);
        // Progress arrives as bytes read in arg1 and total length in arg2 from the loader's
        // callback. Installed before the download starts, so its bytes are counted.
        ProgressLoader.getIns(context).monitorProgress(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (progress != null) {
                    // Multiplying before dividing keeps the percentage from truncating to zero.
                    // For example, 512000 bytes of 2048000 gives 51200000 / 2048000 = 25.
                    progress.setProgress(msg.arg1 * 100 / msg.arg2);
                }
            }
        });
        // The body runs on an io thread because future.get blocks until the whole file is
        // downloaded.
        Disposable disposable = Observable.create((ObservableEmitter<File> emitter) -> {

            // downloadOnly at original size yields the file Glide cached from the source, not a
            // decoded image.
            Future<File> future = GlideApp.with(context)
                    .load(url)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // Once the load ends either way, the URL loader is reset to an OkHttp
                            // factory without the progress interceptor, so later Glide loads stop
                            // messaging this dialog's handler.
                            GlideApp.get(context).getRegistry().replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory());
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            GlideApp.get(context).getRegistry().replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory());
                            return false;
                        }
                    })
                    .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
            try {
                // Throws when the download fails or the thread is interrupted, and both paths end
                // in the catch below.
                File downloadedFile = future.get();
                String newFileName = SystemUtils.getMediaNameByUrl(url);// 替换新名字
                File rootFile = new File(SystemUtils.getAppDir(context));// 指定的根目录
                if (!rootFile.exists()) {
                    rootFile.mkdirs();// 创建根目录
                }
                File newFile = new File(SystemUtils.getAppDir(context) + "/" + newFileName);// 目标目录
                KLog.e("saveMediaWithProgressDialog, fileName:" + downloadedFile.getAbsolutePath() + ", targetFile:" + newFile.getAbsolutePath());
                SystemUtils.copyFile(downloadedFile.getAbsolutePath(), newFile.getAbsolutePath());
                // Success is judged by the target file alone: it must exist and be non-empty,
                // otherwise the subscriber gets a copy error.
                if (newFile.exists() && newFile.length() > 0) {
                    emitter.onNext(newFile);
                    emitter.onComplete();
                } else {
                    emitter.onError(new Throwable("copy error"));
                }
            } catch (Exception e) {
                KLog.e("Exception:" + e);
                // a cancelled save (interrupted here) has nobody left to tell
                emitter.tryOnError(e);
            }
        }).
                subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<File>() {
                    @Override
                    public void accept(File s) throws Exception {
                        KLog.d(" saveMediaWithProgressDialog onNext: " + s.getAbsolutePath());
                        // The dialog closes before the caller's callback runs, on both the success
                        // path and the error path.
                        if (progress != null) progress.dismiss();
                        if (consumerSuccess != null) consumerSuccess.accept(s);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        KLog.e("saveMediaWithProgressDialog onError:" + throwable.getLocalizedMessage());
                        if (progress != null) progress.dismiss();
                        if (consumerFail != null) consumerFail.accept(throwable);
                    }
                });
        // Set after subscribe so that the disposable exists. Disposing on back press interrupts
        // the blocked io thread, which lands in the catch.
        progress.setProgressListener(() -> {
            KLog.d("onCancelProgress");
            if (!disposable.isDisposed()) {
                disposable.dispose();
            }
        });
        // Shown only after the cancel listener is set, so a back press always reaches the
        // disposable.
        progress.show();
    }
}
