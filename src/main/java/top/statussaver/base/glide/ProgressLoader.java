/*
 * Reports network download progress for Glide. monitorProgress builds an OkHttp client whose
 * network interceptor wraps every response body with a progress callback. It then registers that
 * client as Glide's loader for GlideUrl, so later network loads post messages to the given Handler
 * until the registry entry is replaced again.
 */
package top.statussaver.base.glide;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

public class ProgressLoader {

    public Context appContext;
    public static ProgressLoader instance;

    public ProgressLoader(Context context) {
        this.appContext = context.getApplicationContext();
    }

    /**
     * Lazily creates one shared instance. Only the first caller's context is used, reduced to the
     * application context.
     */
    public static ProgressLoader getIns(Context context) {
        if (instance == null)
            instance = new ProgressLoader(context);
        return instance;
    }

    public void monitorProgress(final Handler progressHandler) {

        ProgressCallback listener = new ProgressCallback() {
            // 只回报第一次遇到的总长度对应的进度
            public long expectedTotal = 0;
            @Override
            public void update(long bytesRead, long contentLength, boolean done) {
                if (progressHandler != null) {
                    // The first length seen becomes the reference. After a 2048000-byte response,
                    // updates from a response reporting 4096 are dropped.
                    if (expectedTotal == 0) expectedTotal = contentLength;
                    if (expectedTotal != contentLength) return;
                    // what is always 1, arg1 carries the bytes read and arg2 the total, both cast
                    // to int.
                    Message message = progressHandler.obtainMessage();
                    message.what = 1;
                    message.arg1 = (int) bytesRead;
                    message.arg2 = (int) contentLength;
                    progressHandler.sendMessage(message);
                }
            }
        };

        // 这里使用OkHttpClient，通过网络拦截器回报下载进度
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addNetworkInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        // A network interceptor sees the real server response, whose body is
                        // rebuilt around the original body and the listener.
                        Response originalResponse = chain.proceed(chain.request());
                        return originalResponse.newBuilder()
                                .body(new ProgressResponseBody(originalResponse.body(), listener))
                                .build();
                    }
                }).build();


        // 替换了默认的urlLoader
        Glide.get(appContext)
                .getRegistry()
                .replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(okHttpClient));

    }
}
