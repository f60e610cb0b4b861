/*
 * Wraps Glide so callers can load a GIF, a bitmap icon or a general bitmap into an ImageView, and
 * can download a URL to a file in the background. Each load method builds one Glide request with
 * full disk caching and adds any placeholder and error drawables. It then attaches a listener that
 * forwards the outcome to optional RxJava Consumer callbacks, and starts the request by handing it
 * the view. preLoad instead runs PreLoadOnSubscribe on an IO thread, and delivers its file or
 * error on the main thread through PreLoadOnNextConsumer and PreLoadOnErrorConsumer.
 */
package top.statussaver.common.utils

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.File
import top.statussaver.common.R

object ImageLoadUtil {
    /**
     * A resource id of 0 for placeHolder or errorImageId leaves that drawable unset, since 0 is
     * never a valid Android resource id.
     */
    fun loadGif(
            context: Context,
            imageView: ImageView,
            url: String,
            placeHolder: Int,
            errorImageId: Int,
            onSuccess:Consumer<GifDrawable>? = null,
            onError:Consumer<Throwable>? = null
    ) {
        // DiskCacheStrategy.ALL keeps both the fetched source data and the decoded result on disk,
        // so a later load of the same url can skip the network.
        Glide.with(context).asGif().load(url).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL)
                .apply {
                    if (placeHolder != 0) placeholder(placeHolder)
                    if (errorImageId != 0) error(errorImageId)
                }).listener(object : RequestListener<GifDrawable> {
            // Returning false from either listener method lets Glide go on to put the resource, or
            // the error drawable, into the view itself; the callbacks only observe the outcome.
            override fun onResourceReady(resource: GifDrawable?, model: Any?, target: Target<GifDrawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                onSuccess?.accept(resource)
                return false
            }

            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<GifDrawable>?, isFirstResource: Boolean): Boolean {
                if (LogUtil.DEBUG) Log.e(LogUtil.TAG, "onLoadFailed Fail : ${e?.localizedMessage}")
                onError?.accept(e)
                return false
            }
        }).into(imageView)
    }

    /**
     * Unlike the other loaders, the placeholder and the error drawable are both fixed to the same
     * visitor icon, so a failed load still shows that icon.
     */
    fun loadIcon(
            context: Context,
            imageView: ImageView,
            url: String,
            onSuccess:Consumer<Bitmap>? = null,
            onError:Consumer<Throwable>? = null
    ) {
        Glide.with(context).asBitmap().load(url).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL)
                .apply {
                    placeholder(R.drawable.ic_visitor_user_icon)
                    error(R.drawable.ic_visitor_user_icon)
                }).listener(object : RequestListener<Bitmap> {
            override fun onResourceReady(resource: Bitmap?, model: Any?, target: Target<Bitmap>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                onSuccess?.accept(resource)
                return false
            }

            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {
                if (LogUtil.DEBUG) Log.e(LogUtil.TAG, "onLoadFailed Fail : ${e?.localizedMessage}")
                onError?.accept(e)
                return false
            }
        }).into(imageView)
    }

    fun loadImage(
            context: Context,
            imageView: ImageView,
            url: String,
            placeHolder: Int,
            errorImageId: Int,
            onSuccess:Consumer<Bitmap>? = null,
            onError:Consumer<Throwable>? = null
    ) {
        Glide.with(context).asBitmap().load(url).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL)
                .apply {
                    if (placeHolder != 0) placeholder(placeHolder)
                    if (errorImageId != 0) error(errorImageId)
                }).listener(object : RequestListener<Bitmap> {
            override fun onResourceReady(resource: Bitmap?, model: Any?, target: Target<Bitmap>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                if (LogUtil.DEBUG) Log.d(LogUtil.TAG, "onLoad Success : $resource")
                onSuccess?.accept(resource)
                return false
            }

            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {
                if (LogUtil.DEBUG) Log.e(LogUtil.TAG, "onLoadFailed Fail : ${e?.localizedMessage}")
                onError?.accept(e)
                return false
            }
        }).into(imageView)
    }

    /**
     * CheckResult is suppressed because the Disposable returned by subscribe is not kept.
     */
    @SuppressLint("CheckResult")
    fun preLoad(context: Context,
                url: String,
                onSuccess:Consumer<File>?,
                onError:Consumer<Throwable>?) {

        // Subscribing on Schedulers.io() is needed because PreLoadOnSubscribe blocks on Glide's
        // get(). observeOn moves the success or error callback to the main thread, so callers may
        // touch views there.
        Observable.create(PreLoadOnSubscribe(context, url)).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(PreLoadOnNextConsumer(onSuccess),PreLoadOnErrorConsumer(onError))
    }
}
