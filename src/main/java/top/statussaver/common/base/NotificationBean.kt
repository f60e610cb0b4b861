/*
 * Holds the display fields of a notification, filled through a fluent Builder.
 */
package top.statussaver.common.base

import android.graphics.Bitmap

class NotificationBean {
    /**
     * Stays 0 until set; title and content start as empty strings.
     */
    var smalIconId: Int = 0
    var bigIcon: Bitmap? = null
    var title: String? = ""
    var content: String? = ""
    var showTime: Long = 0
    var msgId: Int = 0


    /**
     * Each Builder owns one bean; setters mutate it and build returns that same instance, so a
     * setter call after build still changes the built bean.
     */
    class Builder {
        @JvmField
        var notification = NotificationBean()

        fun setSmallIconId(iconId: Int): Builder {
            notification.smalIconId = iconId
            return this
        }

        fun setBigIcon(icon: Bitmap): Builder {
            notification.bigIcon = icon
            return this
        }

        fun setTitle(title: String): Builder {
            notification.title = title
            return this
        }

        fun setSummary(summary: String): Builder {
            notification.content = summary
            return this
        }

        fun setDisplayTime(time: Long): Builder {
            notification.showTime = time
            return this
        }

        fun setMsgId(msgId: Int): Builder {
            notification.msgId = msgId
            return this
        }

        fun build(): NotificationBean {
            return notification
        }
    }

}
