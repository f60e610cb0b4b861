/*
 * Blocks until Glide downloads url at original size, then emits the resulting File as its only
 * item, without calling onComplete.
 */
package top.statussaver.common.utils

import android.content.Context
import android.util.Log
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import java.io.File

class PreLoadOnSubscribe(private val context: Context,private val url:String): ObservableOnSubscribe<File> {
    override fun subscribe(emitter: ObservableEmitter<File>) {
        // get() waits on the calling thread, hence the IO scheduler in preLoad; if it throws,
        // Observable.create routes the exception to onError.
        val file = Glide.with(context).load(url)
            .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)).priority(Priority.LOW)
            .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get()
        if (LogUtil.DEBUG) Log.d(LogUtil.TAG, "preLoad $file")
        emitter.onNext(file)

    }
}
