/*
 * Logs a downloaded preload file when debugging is on, then passes it to the caller's optional
 * success callback.
 */
package top.statussaver.common.utils

import android.util.Log
import io.reactivex.functions.Consumer
import java.io.File

class PreLoadOnNextConsumer(private val onSuccess:Consumer<File>?): Consumer<File> {
    override fun accept(file: File) {
        if (LogUtil.DEBUG) Log.d(LogUtil.TAG, "preLoad onNext $file")
        onSuccess?.accept(file)
    }
}
