/*
 * Callable behind SearchApi.search. For the first page it stores the query in the search history
 * through DatabaseHelper. It then sends a SearchApi request and parses the reply as a
 * SearchResponse.
 */
package com.elremex.podcast.api;

import kotlin.Metadata;

import com.elremex.podcast.data.PodcastProtos;
import com.elremex.podcast.database.DatabaseHelper;
import com.google.protobuf.InvalidProtocolBufferException;

import java.util.concurrent.Callable;

@Metadata
final class SearchCallable
        implements Callable {
    /**
     * Only the value 0 triggers the history save, so loading later pages of the same search does
     * not store the query again.
     */
    final int startIndex;
    final String query;
    final int requestCount;

    SearchCallable(int startIndex, String query, int requestCount) {
        this.startIndex = startIndex;
        this.query = query;
        this.requestCount = requestCount;
    }

    public final PodcastProtos.SearchResponse parseResponse() throws InvalidProtocolBufferException {
        // On the first page the query is stored in the search history; failures there are ignored.
        if (startIndex == 0) {
            // The save runs before the request on the same io thread, so a slow database write
            // delays the search result.
            try {
                DatabaseHelper.getInstance().saveSearch(query);
            } catch (Exception e) {
            }
        }
        return PodcastProtos.SearchResponse.parseFrom(new SearchApi(query, startIndex, requestCount).buildRequest());
    }

    @Override
    public Object call() throws InvalidProtocolBufferException {
        return parseResponse();
    }


}
