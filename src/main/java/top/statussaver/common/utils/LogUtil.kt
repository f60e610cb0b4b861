/*
 * DEBUG is a var, so the switch can be flipped at run time; d and e both use the fixed tag.
 */
package top.statussaver.common.utils

import android.util.Log

/**
 * Debug log switch and tag of the app. Nothing is logged while DEBUG is false.
 */
object LogUtil {
    var DEBUG = false
    const val TAG = "StatusSaver"

    fun d(msg: String) {
        if (DEBUG) {
            Log.d(TAG, msg)
        }
    }

    fun e(msg: String) {
        if (DEBUG) {
            Log.e(TAG, msg)
        }
    }
}
