/*
 * Decorates an OkHttp ResponseBody so that reading its content reports progress to a
 * ProgressListener, which the Glide loading code can use to track image downloads. contentType and
 * contentLength simply delegate to the wrapped body. The counting source is built on the first
 * source() call and then reused.
 */
package top.statussaver.common.glide;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

public class GlideProgressResponseBody extends ResponseBody {
    public BufferedSource bufferedSource;
    public final ProgressListener listener;
    public final ResponseBody responseBody;

    public GlideProgressResponseBody(ResponseBody responseBody, ProgressListener progressListener) {
        this.responseBody = responseBody;
        this.listener = progressListener;
    }

    @Override
    public MediaType contentType() {
        return this.responseBody.contentType();
    }

    @Override
    public long contentLength() {
        return this.responseBody.contentLength();
    }

    @Override
    public BufferedSource source() {
        // Caching keeps one counter for the whole body; building a new source per call would
        // report progress from zero again.
        if (this.bufferedSource == null) {
            this.bufferedSource = Okio.buffer(wrapSource(this.responseBody.source()));
        }
        return this.bufferedSource;
    }

    public final Source wrapSource(Source source) {
        return new ForwardingSource(source) {
            public long count = 0;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long read = super.read(sink, byteCount);
                // Adding nothing on -1 keeps the count equal to the bytes actually read; chunks of
                // 4096 and 904 followed by -1 report 4096, 5000 and 5000.
                this.count += read != -1 ? read : 0;
                // The last report, with done true, comes from the read that returns -1; the total
                // is -1 if the length is unknown.
                GlideProgressResponseBody.this.listener.update(this.count, GlideProgressResponseBody.this.responseBody.contentLength(), read == -1);
                return read;
            }
        };
    }
}
