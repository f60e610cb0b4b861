/*
 * Builds one shared Retrofit instance on top of a single OkHttp client. Each request passes first
 * through AuthInterceptor, an application interceptor, which sets the app's User-Agent and, when
 * one is stored, an Authorization header. LoggingInterceptor then runs at network level, so it
 * sees the request with those headers and the raw response. In debug builds it logs the body that
 * readResponseBody copied out.
 */
package top.statussaver.common.http

import android.util.Log
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.nio.charset.Charset
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okio.Buffer
import okio.GzipSource
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import top.statussaver.base.App
import top.statussaver.base.utils.SystemUtils
import top.statussaver.common.utils.LogUtil

object RetrofitFactory {
    private var retrofit: Retrofit? = null
    private val loggingInterceptor: Interceptor = LoggingInterceptor.instance
    /**
     * Application interceptors run before network interceptors, so the logger sees the headers
     * added by AuthInterceptor.
     */
    private val client = OkHttpClient.Builder()
        .readTimeout(10, TimeUnit.SECONDS)
        .writeTimeout(10, TimeUnit.SECONDS)
        .connectTimeout(10, TimeUnit.SECONDS)
        .addNetworkInterceptor(loggingInterceptor)
        .addInterceptor(AuthInterceptor.instance)
        .build()

    private val userAgent: String = SystemUtils.getAppUserAgent()

    class AuthInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            // The stored authorization is read on each request, so a later change applies to the
            // next call.
            val sp = App.getInstance().dataStatusSaver
            val authorization = sp.authorization
            if (LogUtil.DEBUG) {
                Log.e(
                    LogUtil.TAG,
                    "OkHttp addInterceptor, authorization: " + (if (authorization == null) "null" else "***") + ", url:" + chain.request().url
                )
            }
            // Both branches drop any existing User-Agent before adding the app's, so exactly one
            // is sent.
            return if (authorization == null) {
                val request = chain.request().newBuilder().removeHeader("User-Agent")
                    .addHeader("User-Agent", userAgent)
                    .build()
                chain.proceed(request)
            } else {
                val request = chain.request().newBuilder().removeHeader("User-Agent")
                    .addHeader("User-Agent", userAgent)
                    .addHeader("Authorization", App.getInstance().dataStatusSaver.authorization)
                    .build()
                chain.proceed(request)
            }
        }

        companion object {
            val instance = AuthInterceptor()
        }
    }

    class LoggingInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            //这个chain里面包含了request和response，所以你要什么都可以从这里拿
            val request = chain.request()
            // The request is sent before anything is logged, and the response is returned
            // unchanged.
            val response = chain.proceed(request)
            val gson = GsonBuilder().create()
            if (LogUtil.DEBUG) {
                Log.e(
                    LogUtil.TAG,
                    "net-request headers : "
                )
            }
            if (response.isSuccessful && response.body != null) {
                //打印服务器返回的json数据
                val json: String = RetrofitFactory.readResponseBody(response)
                if (LogUtil.DEBUG) {
                    Log.e(LogUtil.TAG, "net-response success body :$json")
                }
            } else {
                val s = "net-response error msg : " + response.message
                if (LogUtil.DEBUG) {
                    Log.e(LogUtil.TAG, s)
                }
                // peekBody copies at most 102400 bytes (1024 * 100) without consuming the body.
                val msg = "net-response error body : " + response.peekBody(1024 * 100).string()
                if (LogUtil.DEBUG) {
                    Log.e(LogUtil.TAG, msg)
                }
            }
            return response
        }

        companion object {
            val instance = LoggingInterceptor()
        }
    }

    fun buildRetrofit(): Retrofit {
        // Built lazily on first call and reused afterwards.
        if (retrofit == null) {
            val gson = Gson()
            retrofit = Retrofit.Builder()
                .baseUrl(System.getProperty("statussaver.server", "https://api.saverapp.example/")) //设置服务器路径
                .addConverterFactory(GsonConverterFactory.create(gson)) //配置转化库，这里使用Gson
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create()) //配置回调库，这里使用RxJava
                .client(client)
                .build()
        }
        return retrofit!!
    }

    fun getInstance(): Retrofit {
        return buildRetrofit()
    }

    fun readResponseBody(response: Response): String {
        var json = ""
        try {
            val headers = response.headers
            val responseBody = response.body
            val source = responseBody!!.source()
            // Buffer the entire body.
            source.request(Long.MAX_VALUE)
            var buffer = source.buffer
            if ("gzip".equals(headers["Content-Encoding"], ignoreCase = true)) {
                var gzippedResponseBody: GzipSource? = null
                try {
                    // Decompresses a clone into a new buffer, leaving the source's buffer unread.
                    gzippedResponseBody = GzipSource(buffer.clone())
                    buffer = Buffer()
                    buffer.writeAll(gzippedResponseBody)
                } finally {
                    gzippedResponseBody?.close()
                }
            }
            // Decodes as UTF-8 from a clone, so the bytes read stay buffered.
            json = buffer.clone().readString(Charset.forName("UTF-8"))
        } catch (e: Exception) {
            // On any exception the stack trace is printed and the empty initial value is returned.
            e.printStackTrace()
        }
        return json
    }
}
