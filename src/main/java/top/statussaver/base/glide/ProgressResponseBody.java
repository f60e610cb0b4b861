/*
 * Wraps an OkHttp ResponseBody so that each read from its source reports progress to a
 * ProgressCallback. Content type and length pass straight through to the wrapped body. source()
 * builds the counting source once and caches it, so every caller shares one running count.
 */
package top.statussaver.base.glide;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

public class ProgressResponseBody extends ResponseBody {
    public BufferedSource bufferedSource;
    public final ProgressCallback listener;
    public final ResponseBody responseBody;

    public ProgressResponseBody(ResponseBody responseBody, ProgressCallback progressListener) {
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
        // Created lazily and only once; a second wrapper would restart its count at zero.
        if (this.bufferedSource == null) {
            this.bufferedSource = Okio.buffer(wrapSource(this.responseBody.source()));
        }
        return this.bufferedSource;
    }

    public final Source wrapSource(Source delegate) {
        return new ForwardingSource(delegate) {
            public long count = 0;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long read = super.read(sink, byteCount);
                // The end-of-stream value -1 is not added, so the count stays at the total number
                // of bytes read; reads of 8192 and 1808 followed by -1 report 8192, 10000 and
                // 10000.
                this.count += read != -1 ? read : 0;
                // done is true only on the read that returns -1, and the length is -1 when the
                // body does not know its size.
                ProgressResponseBody.this.listener.update(this.count, ProgressResponseBody.this.responseBody.contentLength(), read == -1);
                return read;
            }
        };
    }
}
