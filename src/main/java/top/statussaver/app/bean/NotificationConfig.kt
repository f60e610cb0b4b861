/*
 * One greeting entry; AppApplication maps type 1, 2 and 3 to the morning, noon and night
 * preference keys.
 */
package top.statussaver.app.bean

class NotificationConfig {
    var type: Int = 0
    var title = ""
    var summary = ""

    override fun toString(): String {
        return "NotificationConfig(type=$type, title='$title', summary='$summary')"
    }
}
