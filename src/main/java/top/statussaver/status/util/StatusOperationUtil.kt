/*
 * Sends a status to WhatsApp through a share intent aimed at that app's package. shareToWhatsApp
 * picks the route by path: a web address sends only invite text, while a local file goes as a file
 * URI stream with the same text, typed as video or image. Both routes pick the invite wording by
 * whether SocialManager reports a motivate user. Both routes turn a missing target activity into a
 * log line and a short toast.
 */
package top.statussaver.status.util

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import java.io.File
import kotlin.jvm.JvmStatic
import top.statussaver.base.R
import top.statussaver.base.social.SocialManager
import top.statussaver.common.utils.Constants
import top.statussaver.common.utils.LogUtil
import top.statussaver.common.utils.SystemUtil

class StatusOperationUtil {
    companion object {
        private fun shareLocalFileToWhatsApp(path: String?, context: Context, suffix: String) {
            LogUtil.d("WHATSAPP : " + path)
            // The file is shared as a file-scheme URI built from the raw path.
            val uri = Uri.fromFile(File(path))
            val socialManager = SocialManager.getInstance()
            val preStr: String

            if (socialManager.isMotivateUser) {
                preStr = context.getString(R.string.invite_share_text)
            } else {
                preStr = context.getString(R.string.invite_share_text_normal)
            }

            // The invite wording is joined straight onto the link with no space, so the string
            // resource must supply any separator.
            val link = "${preStr}https://www.invite.example/gp/ss/HomeInvite"

            val intent = Intent(Intent.ACTION_SEND)
            intent.putExtra(Intent.EXTRA_STREAM, uri)
            intent.putExtra(Intent.EXTRA_TEXT, link)
            // A video (type 2 by its suffix) goes as a video, anything else as an image.
            intent.type = if (SystemUtil.getMediaType(path.orEmpty(), Constants.ITEM_TYPE_IMAGE) == Constants.ITEM_TYPE_VIDEO) "video/*" else "image/*"
            intent.setPackage(Constants.PACKAGE_WHATSAPP)
            try {
                context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                LogUtil.e("ActivityNotFoundException, intent:$intent")
                // Only ActivityNotFoundException is caught, which covers the case where no
                // activity in that package handles the send. Any other exception from
                // startActivity still propagates.
                Toast.makeText(context, top.statussaver.status.R.string.whatsapp_no_install, Toast.LENGTH_SHORT).show()
            }
        }

        @JvmStatic
        fun shareNetStatus(statusInfo: top.statussaver.status.bean.StatusInfo, context: Context, suffix: String) {
            val socialManager = SocialManager.getInstance()
            val preStr: String
            if (socialManager.isMotivateUser) {
                preStr = context.getString(R.string.invite_share_text)
            } else {
                preStr = context.getString(R.string.invite_share_text_normal)
            }

            val link = "${preStr}https://www.invite.example/gp/ss/HomeInvite"

            // Unlike the local route, no stream is attached. Only the invite text is sent, as
            // plain text, and the status itself is not passed on.
            val intent = Intent(Intent.ACTION_SEND)
            intent.putExtra(Intent.EXTRA_TEXT, link)
            intent.type = "text/plain"
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.setPackage(Constants.PACKAGE_WHATSAPP)
            try {
                context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                LogUtil.e("ActivityNotFoundException, intent:$intent")
                Toast.makeText(context, top.statussaver.status.R.string.whatsapp_no_install, Toast.LENGTH_SHORT).show()
            }
        }

        @JvmStatic
        fun shareToWhatsApp(info: top.statussaver.status.bean.StatusInfo, context: Context, suffix: String) {
            if (info.path.startsWith("http")) {
                shareNetStatus(info, context, suffix)
            } else {
                shareLocalFileToWhatsApp(info.path, context, suffix)
            }
        }
    }
}
