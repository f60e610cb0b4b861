/*
 * Shared constants: media item types, media filter types, one hour in milliseconds, package names,
 * the storage permission and intent extra keys.
 */
package top.statussaver.common.utils

import android.Manifest

object Constants {
    /**
     * BindingUtil compares these item types with the results of SystemUtil.getMediaType.
     */
    const val ITEM_TYPE_GIF = 1
    const val ITEM_TYPE_VIDEO = 2
    const val ITEM_TYPE_IMAGE = 3

    const val MEDIA_TYPE_ALL = 101
    const val MEDIA_TYPE_IMAGE = 102
    const val MEDIA_TYPE_VIDEO = 103

    /**
     * 1000 * 60 * 60 = 3,600,000 ms.
     */
    const val TIME_ONE_HOUR: Long = 1000 * 60 * 60

    const val PACKAGE_WHATSAPP = "com.whatsapp"
    const val PACKAGE_INJOY = "in.injoy.gp"

    const val GIF_SUFFIX = ".gif"

    const val STORAGE_PERMISSION = Manifest.permission.WRITE_EXTERNAL_STORAGE

    const val EXTRA_PARAM_1 = "extra_param_1"
    const val EXTRA_ENTER_MODE = "extra_enter_mode"
    const val EXTRA_WEB_URL = "extra_web_url"
    const val EXTRA_WEB_TITLE = "extra_web_title"

    const val EXTRA_ENTER_MODE_NOTIFICATION = 1
}
