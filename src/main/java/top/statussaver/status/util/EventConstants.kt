/*
 * Holds the integer codes that tell two kinds of in-app events apart.
 */
package top.statussaver.status.util

class EventConstants {
    companion object {
        const val MSG_EVENT_RECEIVE_UTM_REFERRER = 0

        const val MSG_EVENT_STORAGE_PERMISSION_GRANTED = 1
    }
}
