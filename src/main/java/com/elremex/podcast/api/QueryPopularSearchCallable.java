/*
 * Stateless callable behind QueryPopularSearchApi.fetchPopularSearch: call builds a new
 * QueryPopularSearchApi, sends its request and parses the returned bytes as a
 * QueryPopularSearchResponse.
 */
package com.elremex.podcast.api;

import kotlin.Metadata;

import com.elremex.podcast.data.PodcastProtos;
import com.google.protobuf.InvalidProtocolBufferException;

import java.util.concurrent.Callable;

@Metadata
final class QueryPopularSearchCallable<V>
        implements Callable {
    /**
     * One shared instance is enough, since the class has no fields and each call creates its own
     * QueryPopularSearchApi.
     */
    public static final QueryPopularSearchCallable INSTANCE =
            new QueryPopularSearchCallable();

    public final PodcastProtos.QueryPopularSearchResponse parseResponse() throws InvalidProtocolBufferException {
        return PodcastProtos.QueryPopularSearchResponse.parseFrom(new QueryPopularSearchApi().buildRequest());
    }

    @Override
    public Object call() throws InvalidProtocolBufferException {
        return parseResponse();
    }


}
