/*
 * Posts Messages on EventBus's default bus; sticky posts are kept for subscribers that register
 * later.
 */
package top.statussaver.common.utils

import android.os.Message
import org.greenrobot.eventbus.EventBus

object MessageUtil {
    fun postMessage(msg: Message) {
        EventBus.getDefault().post(msg)
    }

    fun postStickyMessage(msg: Message) {
        EventBus.getDefault().postSticky(msg)
    }
}
