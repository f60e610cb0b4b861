/*
 * Gathers the fixed values the status feature shares: storage folders, request kinds, ad slot ids,
 * list item kinds, source tags, intent extra keys and a request code.
 */
package top.statussaver.status.util

class StatusConstants {
    companion object {

        const val WHATSAPP_STATUS_PATH = "sdcard/WhatsApp/Media/.Statuses"

        //下载路径
        const val STATUS_DIR = "sdcard/StatusSaver"
        /**
         * This is built from STATUS_DIR at compile time, so it resolves to
         * "sdcard/StatusSaver/Statuses", and moving STATUS_DIR moves it too.
         */
        const val SAVED_PATH = "${STATUS_DIR}/Statuses"

        //请求类型
        const val STATUS_TYPE_CONTENT = 1
        const val STATUS_TYPE_AD = 2

        //广告位id
        const val AD_URL = "http://www.provider.example/Ads/"
        const val AD_ID_SAVE = "1001"
        const val AD_ID_SLIDE = "1002"

        const val COS_ID_3001 = "3001"
        const val COS_ID_3002 = "3002"
        const val COS_ID_3003 = "3003"

        //list item类型
        const val STATUS_ITEM_TEXT = 1
        const val STATUS_ITEM_IMAGE = 2
        const val STATUS_ITEM_GIF = 3
        const val STATUS_ITEM_LONG_IMAGE = 4
        const val STATUS_ITEM_VIDEO = 5
        /**
         * Unknown is 0 and the known kinds run from 1 to 5, so each item kind has its own number.
         */
        const val STATUS_ITEM_UNKNOWN = 0


        //tag
        const val STATUS_TAG_LOCAL = 0
        const val STATUS_TAG_SAVED = 1
        const val STATUS_TAG_NET = 2
        const val STATUS_TAG_LOCAL_IMAGE = 3
        const val STATUS_TAG_LOCAL_VIDEO = 4


        const val EXTRA_DATA = "extra_data"
        const val EXTRA_SAVED_PATH = "extra_saved_path"
        const val EXTRA_POSITION = "extra_position"
        const val EXTRA_STATUS_TAG = "extra_status_tag"
        const val EXTRA_SHOW_SAVE = "extra_show_save"
        const val EXTRA_PATH = "extra_path"

        //requestcode
        const val REQUEST_CODE_SHOW_MEDIA = 100
    }
}
