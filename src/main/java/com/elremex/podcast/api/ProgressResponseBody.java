/*
 * Wraps an OkHttp response body so that reading it reports progress to a ProgressListener. Content
 * type and length come straight from the wrapped body; the source handed to readers is a buffered
 * ForwardingSource that counts bytes on each read and calls the listener.
 */
package com.elremex.podcast.api;

import kotlin.Metadata;
import kotlin.jvm.internal.Intrinsics;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

@Metadata
public final class ProgressResponseBody extends ResponseBody {
    private BufferedSource bufferedSource;
    private final ProgressListener progressListener;
    private final ResponseBody responseBody;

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
        // Returns the same wrapped source every time, so all reads go through the counting
        // wrapper.
        return this.bufferedSource;
    }

    public ProgressResponseBody(ResponseBody responseBody, ProgressListener progressListener) {
        Intrinsics.checkParameterIsNotNull(responseBody, "responseBody");
        Intrinsics.checkParameterIsNotNull(progressListener, "progressListener");
        this.responseBody = responseBody;
        this.progressListener = progressListener;
        BufferedSource original = this.responseBody.source();
        Intrinsics.checkExpressionValueIsNotNull(original, "responseBody.source()");
        // The wrapped body's source is taken once, here, and wrapped for the lifetime of this
        // object.
        BufferedSource buffer = Okio.buffer(source((Source) original));
        Intrinsics.checkExpressionValueIsNotNull(buffer, "Okio.buffer(source(responseBody.source()))");
        this.bufferedSource = buffer;
    }

    private final Source source(Source source) {
        return (Source) new ForwardingSource(source) {
            private long totalBytesRead;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                Intrinsics.checkParameterIsNotNull(sink, "sink");
                // Example: a body with contentLength 16384 read in two 8192-byte chunks gives
                // onProgress(8192, 16384, false), onProgress(16384, 16384, false), then on the end
                // read onProgress(16384, 16384, true). When the length is unknown OkHttp reports
                // -1.
                long bytesRead = super.read(sink, byteCount);
                // -1 marks the end of the stream
                totalBytesRead += bytesRead != -1L ? bytesRead : 0L;
                progressListener.onProgress(totalBytesRead, responseBody.contentLength(), bytesRead == -1L);
                return bytesRead;
            }
        };
    }
}
