/*
 * Marker strings that FeedRepository puts in place of feed text to signal no body, a failed
 * request or a 304 not-modified reply; callers compare the first element of the result against
 * them.
 */
package com.elremex.podcast.feed;

import kotlin.Metadata;

@Metadata
public final class FeedResponseConstants {
    public static final String nullResponse = "NULL_RESPONSE";
    public static final String exceptionResponse = "EXCEPTION_RESPONSE";
    public static final String unmodifiedResponse = "UNMODIFIED_RESPONSE";

    public static final String getNullResponse() {
        return nullResponse;
    }

    public static final String getExceptionResponse() {
        return exceptionResponse;
    }

    public static final String getUnmodifiedResponse() {
        return unmodifiedResponse;
    }
}
