/*
 * Routes Glide's URL-to-stream loads through an OkHttp client whose network interceptor wraps each
 * response body in GlideProgressResponseBody, handing it one ProgressListener. monitorProgress
 * builds that listener around a caller-supplied handler and swaps the client into the
 * application's Glide registry. Glide loads go through this client only after monitorProgress has
 * run, and each later call swaps in a fresh client and listener.
 */
package top.statussaver.common.glide

import android.content.Context
import android.util.Log
import com.bumptech.glide.Glide
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import com.bumptech.glide.load.model.GlideUrl
import java.io.InputStream
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import top.statussaver.common.utils.LogUtil

class ProgressLoader {
    /**
     * Holds the application context, so the singleton does not keep an activity alive.
     */
    private val context: Context

    constructor(context: Context) {
        this.context = context.applicationContext
    }

    /**
     * The handler gets bytes read and content length as Int values.
     */
    fun monitorProgress(handler: (progress: Int, total: Int) -> Unit) {
        val listener: ProgressListener = object : ProgressListener {
            // Latches the first content length reported and is shared by every body the client
            // reads.
            var length: Long = 0
            override fun update(bytesRead: Long, contentLength: Long, done: Boolean) {
                if (LogUtil.DEBUG) {
                    Log.d(
                        LogUtil.TAG,
                        "update === bytesRead:$bytesRead"
                            + " contentLength:$contentLength"
                            + " done:$done"
                    )
                }
                // Only report progress for the body whose length was seen first
                if (length == 0L) {
                    length = contentLength
                }
                if (length != contentLength) {
                    return
                }
                handler(bytesRead.toInt(), contentLength.toInt())
            }
        }
        val client = OkHttpClient.Builder()
            .addNetworkInterceptor(ProgressInterceptor(listener))
            .build()
        val glide = Glide.get(context.applicationContext)
        // Replacing the GlideUrl to InputStream loader makes every such Glide load use this
        // client.
        glide.registry.replace(
            GlideUrl::class.java, InputStream::class.java,
            OkHttpUrlLoader.Factory(client)
        )
    }

    private class ProgressInterceptor(private val listener: ProgressListener) : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()
            val response = chain.proceed(request)
            return response.newBuilder()
                .body(GlideProgressResponseBody(response.body!!, listener))
                .build()
        }
    }

    companion object {
        private var instance: ProgressLoader? = null
        /**
         * The context passed on the first call is the only one used.
         */
        fun getIns(context: Context): ProgressLoader {
            if (instance == null) {
                instance = ProgressLoader(context)
            }
            return instance!!
        }
    }
}
