/*
 * Collects the string names used for the app's saved settings and cached status data: the
 * video-guide flag, the UTM-user flag, tab clicks, and a title and summary for each of three daily
 * notifications.
 */
package top.statussaver.status.util

class SpConstants {
    companion object {
        /**
         * Only the string values reach storage, so changing one leaves any data saved under the
         * old string unread.
         */
        const val SP_KEY_SHOW_VIDEO_GUIDE = "sp_name_show_video_guide"

        const val SP_KEY_IS_UTM_USER = "sp_name_is_utm_user"

        //status存储内容
        const val SP_NAME_STATUS = "sp_name_status"

        //status 缓存
        const val SP_NAME_DOWNLOADED_STATUS = "sp_name_downloaded"
        const val SP_KEY_LAST_CLEAR_DOWNLOAD_TIME = "sp_name_last_clear_download"

        const val SP_KEY_TAB_CLICK = "sp_tab_click"

        const val SP_KEY_MORNING_NOTIFICATION_TITLE = "sp_morning_notification_title"
        const val SP_KEY_MORNING_NOTIFICATION_SUMMARY = "sp_morning_notification_summary"

        const val SP_KEY_NOON_NOTIFICATION_TITLE = "sp_noon_notification_title"
        const val SP_KEY_NOON_NOTIFICATION_SUMMARY = "sp_noon_notification_summary"

        const val SP_KEY_NIGHT_NOTIFICATION_TITLE = "sp_night_notification_title"
        const val SP_KEY_NIGHT_NOTIFICATION_SUMMARY = "sp_night_notification_summary"
    }
}
