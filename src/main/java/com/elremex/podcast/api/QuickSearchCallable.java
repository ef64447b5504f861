/*
 * Callable created for each quickSearch call. On subscription it builds a QuickSearchApi with the
 * stored query, sends it and parses the reply as a QuickSearchResponse, throwing
 * InvalidProtocolBufferException if the reply is malformed.
 */
package com.elremex.podcast.api;

import kotlin.Metadata;

import com.elremex.podcast.data.PodcastProtos;
import com.google.protobuf.InvalidProtocolBufferException;

import java.util.concurrent.Callable;

@Metadata
final class QuickSearchCallable
        implements Callable {
    final String query;

    QuickSearchCallable(String query) {
        this.query = query;
    }

    public final PodcastProtos.QuickSearchResponse parseResponse() throws InvalidProtocolBufferException {
        return PodcastProtos.QuickSearchResponse.parseFrom(new QuickSearchApi(query).buildRequest());
    }

    @Override
    public Object call() throws InvalidProtocolBufferException {
        return parseResponse();
    }


}
