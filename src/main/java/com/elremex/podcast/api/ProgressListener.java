/*
 * Receives download progress from ProgressResponseBody, once per read, with the running byte
 * count, the body's declared length and whether the stream has ended.
 */
package com.elremex.podcast.api;

import kotlin.Metadata;

@Metadata
public interface ProgressListener {
    void onProgress(long totalBytesRead, long contentLength, boolean done);
}
