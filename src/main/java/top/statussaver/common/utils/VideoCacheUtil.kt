/*
 * Lazily builds one shared HttpProxyCacheServer and rewrites video URLs through it, so playback is
 * cached on disk in the video cache directory. The cache is capped at 50 files and
 * CacheUtils.MAX_VIDEO_CACHE_SIZE. getVideoProxyUrl creates the server on demand, while isCached
 * only queries one that already exists.
 */
package top.statussaver.common.utils

import android.content.Context
import com.danikula.videocache.HttpProxyCacheServer

class VideoCacheUtil {
    companion object {
        private var proxyServer: HttpProxyCacheServer? = null

        fun getInstance(context: Context): HttpProxyCacheServer? {
            // If building throws, proxyServer stays null and the next call tries again.
            if (proxyServer == null) {
                try {
                    //创建缓存服务器
                    proxyServer = HttpProxyCacheServer.Builder(context.applicationContext)
                        .cacheDirectory(CacheUtils.getVideoCacheDir(context))
                        .maxCacheFilesCount(50)
                        .maxCacheSize(CacheUtils.MAX_VIDEO_CACHE_SIZE)
                        .build()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
            return proxyServer
        }

        /**
         * 获取代理播放地址
         *
         * @param mediaUrl 原始播放地址
         * @return 若开启本地代理失败，返回原始地址
         */
        fun getVideoProxyUrl(mediaUrl: String, context: Context): String {
            val proxy = getInstance(context)
            if (proxy != null) {
                val url = proxy.getProxyUrl(mediaUrl)
                // Falls back to the original URL when the proxy returns null.
                return url ?: mediaUrl
            }
            //本地代理启动失败，使用原始地址
            return mediaUrl
        }

        /**
         * 是否有缓存
         *
         * @return true 已经缓存过 false 还未缓存
         */
        fun isCached(url: String): Boolean {
            // Never starts the server, so it returns false before any getInstance call.
            return proxyServer?.isCached(url) ?: false
        }
    }
}
