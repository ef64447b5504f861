/*
 * Runs a paged search. search checks the query and returns an Observable over a SearchCallable
 * that runs on the io scheduler and emits on the main thread. On subscription the callable may
 * record the query, then builds a SearchApi. Its buildRequest encodes query, start index and count
 * into a SearchRequest and passes it to sendRequest, and the callable parses the reply as a
 * SearchResponse.
 */
package com.elremex.podcast.api;

import com.elremex.podcast.data.PodcastProtos;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import kotlin.Metadata;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.concurrent.Callable;

@Metadata
public final class SearchApi
        extends BaseApiRequest {
    public static final Companion Companion =
            new Companion(null);

    private final String query;
    /**
     * Offset of the first result wanted; SearchCallable treats 0 as the first page. Neither this
     * nor requestCount is range-checked, so negative or zero values are sent as given.
     */
    private final int startIndex;
    private final int requestCount;

    public SearchApi(String query, int startIndex, int requestCount) {
        Intrinsics.checkParameterIsNotNull(query, "query");
        this.query = query;
        this.startIndex = startIndex;
        this.requestCount = requestCount;
    }

    public static final Observable<PodcastProtos.SearchResponse> search(String query, int startIndex, int requestCount) {
        return Companion.search(query, startIndex, requestCount);
    }

    public byte[] buildRequest() {
        byte[] bytes = PodcastProtos.SearchRequest.newBuilder().setQuery(query).setStartIndex(startIndex).setRequestCount(requestCount).build().toByteArray();
        Intrinsics.checkExpressionValueIsNotNull(bytes, "request.toByteArray()");
        return sendRequest("searchapi", bytes);
    }

    @Metadata
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) { this();

        }

        public final Observable<PodcastProtos.SearchResponse> search(String query, int startIndex, int requestCount) {
            Intrinsics.checkParameterIsNotNull(query, "query");
            // SearchCallable takes its arguments as (startIndex, query, requestCount), an order
            // that differs from this method's parameters; swapping the two ints here would compile
            // silently.
            Observable observable =  Observable.fromCallable((Callable)new SearchCallable(startIndex, query, requestCount)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
            Intrinsics.checkExpressionValueIsNotNull(observable, "Observable.fromCallable …dSchedulers.mainThread())");
            return observable;
        }

    }


}
