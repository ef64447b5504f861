/*
 * Callable created for each unsubscribe call. On subscription it wraps the stored id in a new
 * UnsubscribeApi, sends it and parses the reply as an UnsubscribeResponse; a malformed reply
 * throws InvalidProtocolBufferException to the subscriber.
 */
package com.elremex.podcast.api;

import kotlin.Metadata;

import com.elremex.podcast.data.PodcastProtos;
import com.google.protobuf.InvalidProtocolBufferException;

import java.util.concurrent.Callable;

@Metadata
final class UnsubscribeCallable
        implements Callable {
    final long id;

    UnsubscribeCallable(long id) {
        this.id = id;
    }

    public final PodcastProtos.UnsubscribeResponse parseResponse() throws InvalidProtocolBufferException {
        return PodcastProtos.UnsubscribeResponse.parseFrom(new UnsubscribeApi(id).buildRequest());
    }

    @Override
    public Object call() throws InvalidProtocolBufferException {
        return parseResponse();
    }


}
