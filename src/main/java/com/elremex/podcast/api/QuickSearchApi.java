/*
 * Runs a quick search for a query string. quickSearch rejects a null query, then wraps a
 * QuickSearchCallable in an Observable that works on the io scheduler and emits on the Android
 * main thread. On subscription the callable builds a QuickSearchApi, sends the encoded
 * QuickSearchRequest through sendRequest and parses the reply as a QuickSearchResponse.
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
public final class QuickSearchApi
        extends BaseApiRequest {
    public static final Companion Companion =
            new Companion(null);
    /**
     * Sent unchanged as the request's query field. The constructor refuses null, but an empty
     * string is passed through.
     */
    private final String query;

    public QuickSearchApi(String query) {
        Intrinsics.checkParameterIsNotNull(query, "query");
        this.query = query;
    }

    public static final Observable<PodcastProtos.QuickSearchResponse> quickSearch(String query) {
        return Companion.quickSearch(query);
    }

    public byte[] buildRequest() {
        byte[] bytes =  PodcastProtos.QuickSearchRequest.newBuilder().setQuery(query).build().toByteArray();
        Intrinsics.checkExpressionValueIsNotNull(bytes, "request.toByteArray()");
        return sendRequest("quicksearchapi", bytes);
    }

    @Metadata
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) { this();

        }

        public final Observable<PodcastProtos.QuickSearchResponse> quickSearch(String query) {
            // Checking here makes a null query fail at once on the caller's thread, instead of
            // later inside the subscription on the io thread.
            Intrinsics.checkParameterIsNotNull(query, "query");
            Observable observable =  Observable.fromCallable((Callable)new QuickSearchCallable(query)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
            Intrinsics.checkExpressionValueIsNotNull(observable, "Observable.fromCallable …dSchedulers.mainThread())");
            return observable;
        }

    }


}
