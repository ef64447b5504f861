/*
 * Callable created for each subscribeOrPlay call. It holds the type and id list until
 * subscription, then builds a SubscribeOrPlayApi, sends it and parses the reply as a
 * SubscribeOrPlayResponse.
 */
package com.elremex.podcast.api;

import kotlin.Metadata;

import com.elremex.podcast.data.PodcastProtos;
import com.google.protobuf.InvalidProtocolBufferException;

import java.util.List;
import java.util.concurrent.Callable;

@Metadata
final class SubscribeOrPlayCallable
        implements Callable {
    final PodcastProtos.SubscribeOrPlayRequest.Type type;
    /**
     * Raw List handed straight to SubscribeOrPlayApi, whose constructor declares List<Long>, so
     * its elements must be Long values.
     */
    final List ids;

    SubscribeOrPlayCallable(PodcastProtos.SubscribeOrPlayRequest.Type type, List ids) {
        this.type = type;
        this.ids = ids;
    }

    public final PodcastProtos.SubscribeOrPlayResponse parseResponse() throws InvalidProtocolBufferException {
        return PodcastProtos.SubscribeOrPlayResponse.parseFrom(new SubscribeOrPlayApi(type, ids).buildRequest());
    }

    @Override
    public Object call() throws InvalidProtocolBufferException {
        return parseResponse();
    }


}
