/*
 * Data-binding adapters let layout expressions pass a media URL or an aspect ratio to image views
 * and a JCVideoPlayerStandard. Images and thumbnails load through ImageLoadUtil. For still images,
 * the loaded bitmap goes to SystemUtil.blurBackground to blur the area behind the view. Video URLs
 * pass through VideoCacheUtil before setUp. Each adapter is static so the binding framework can
 * call it.
 */
package top.statussaver.common.utils

import android.graphics.Bitmap
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import androidx.databinding.BindingAdapter
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard
import io.reactivex.functions.Consumer

object BindingUtil {

    @JvmStatic
    @BindingAdapter("image")
    fun loadImage(imageView: ImageView, url: String) {
        LogUtil.d("loadImage $url")

        if (TextUtils.isEmpty(url)) {
            return
        }

        // ITEM_TYPE_IMAGE is passed as the default type, and only a result equal to ITEM_TYPE_GIF
        // takes the GIF path, which has no bitmap callback and so no blurred background.
        val mediaTye = SystemUtil.getMediaType(url, Constants.ITEM_TYPE_IMAGE)
        if (mediaTye == Constants.ITEM_TYPE_GIF) {
            // A placeholder is shown only for URLs starting with http; any other path passes 0.
            ImageLoadUtil.loadGif(imageView.context, imageView, url,
                    if (url.startsWith("http")) SystemUtil.getMediaPlaceHolderId() else 0, 0, null, null)
        } else {
            ImageLoadUtil.loadImage(imageView.context, imageView, url,
                    if (url.startsWith("http")) SystemUtil.getMediaPlaceHolderId() else 0,
                    0, Consumer<Bitmap> { bitmap -> SystemUtil.blurBackground(imageView, bitmap) }, null)
        }
    }

    @JvmStatic
    @BindingAdapter("thumb")
    fun loadThumb(videoPlayer: JCVideoPlayerStandard, url: String) {
        // The scale type is set before the empty check, so it applies even when no thumbnail
        // loads.
        videoPlayer.thumbImageView.scaleType = ImageView.ScaleType.FIT_CENTER
        if (!TextUtils.isEmpty(url)) {
            ImageLoadUtil.loadImage(videoPlayer.context, videoPlayer.thumbImageView, url,
                    SystemUtil.getMediaPlaceHolderId(), 0, Consumer {
                bitmap -> SystemUtil.blurBackground(videoPlayer.textureViewContainer, bitmap)
            })
        }
    }

    @JvmStatic
    @BindingAdapter("videoUrl")
    fun loadVideo(videoPlayer: JCVideoPlayerStandard, url: String) {
        // Full-screen mode and the listener below are set even for an empty URL; only the share
        // flag and setUp depend on it.
        videoPlayer.isFullScreenPlayMode = true
        if (!TextUtils.isEmpty(url)) {
            videoPlayer.setShowReplayShare(false)
            videoPlayer.setUp(VideoCacheUtil.getVideoProxyUrl(url, videoPlayer.context), false, 1)
        }

        videoPlayer.setVideoListener(object : JCVideoPlayer.VideoListener {
            override fun clickBlank() {
                // Tapping the blank area toggles between pause and resume
                val currentState = videoPlayer.currentState
                if (currentState == 3) {
                    videoPlayer.pauseVideo()
                } else if (currentState == 5) {
                    videoPlayer.startButton.performClick()
                    videoPlayer.startButton.visibility = View.GONE
                }
            }

            override fun autoComplete() {
                videoPlayer.changeUiToCompleteClear()
            }
        })
    }

    @JvmStatic
    @BindingAdapter("icon")
    fun setIcon(imageView: ImageView, url: String) {
        LogUtil.d("setIcon $url")
        ImageLoadUtil.loadIcon(imageView.context, imageView, url, null, null)
    }

    @BindingAdapter(value = ["widthRatio", "heightRatio"], requireAll = true)
    @JvmStatic
    fun widthRatio(view: ImageView, widthRatio: Int, heightRatio: Int) {
        // Images taller than 16:9 are cropped to fill the view
        if (heightRatio * 1.0F / widthRatio > 1.7777778F) {
            // For example, 9 by 20 gives 2.22, above 1.78, so CENTER_CROP; 16 by 9 gives 0.56, so
            // FIT_CENTER; a zero width gives an infinite ratio and crops.
            view.scaleType = ImageView.ScaleType.CENTER_CROP
        } else {
            view.scaleType = ImageView.ScaleType.FIT_CENTER
        }
    }
}
