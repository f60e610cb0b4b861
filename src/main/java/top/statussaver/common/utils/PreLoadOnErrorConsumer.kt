/*
 * Logs a preload failure when debugging is on, then hands it to the caller's optional error
 * callback.
 */
package top.statussaver.common.utils

import android.util.Log
import io.reactivex.functions.Consumer

class PreLoadOnErrorConsumer(private val onError:Consumer<Throwable>?): Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        if (LogUtil.DEBUG) Log.e(LogUtil.TAG, "preLoad onError $throwable")
        onError?.accept(throwable)
    }
}
