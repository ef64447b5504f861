package com.elremex.podcast.api;

import kotlin.Metadata;

@Metadata
public interface ProgressListener {
    void onProgress(long j, long j2, boolean z);
}
