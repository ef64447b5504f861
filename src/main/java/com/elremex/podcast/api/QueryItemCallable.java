/*
 * Callable that QueryItemApi.queryItems runs on the io scheduler: call builds a QueryItemApi over
 * the stored lists, sends it and parses the reply as a QueryItemResponse.
 */
package com.elremex.podcast.api;

import kotlin.Metadata;

import com.elremex.podcast.data.PodcastProtos;
import com.google.protobuf.InvalidProtocolBufferException;

import java.util.ArrayList;
import java.util.concurrent.Callable;

@Metadata
final class QueryItemCallable
        implements Callable {
    final ArrayList itemIdList;


    QueryItemCallable(ArrayList itemIdList) {
        this.itemIdList = itemIdList;
    }

    /**
     * A reply that is not a valid QueryItemResponse throws InvalidProtocolBufferException, which
     * fromCallable passes on as an error.
     */
    public final PodcastProtos.QueryItemResponse parseResponse() throws InvalidProtocolBufferException {
        return PodcastProtos.QueryItemResponse.parseFrom(new QueryItemApi(itemIdList).buildRequest());
    }

    @Override
    public Object call() throws InvalidProtocolBufferException {
        return parseResponse();
    }


}
