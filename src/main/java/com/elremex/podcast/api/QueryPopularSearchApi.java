/*
 * Fetches the popular-search list. fetchPopularSearch returns an Observable around the shared
 * QueryPopularSearchCallable, running on the io scheduler and observed on the main thread. On each
 * subscription the callable creates a QueryPopularSearchApi, whose buildRequest encodes a fixed
 * request and hands it to sendRequest, and the callable parses the result.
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
public final class QueryPopularSearchApi
        extends BaseApiRequest {
    public static final Companion Companion =
            new Companion(null);

    public static final Observable<PodcastProtos.QueryPopularSearchResponse> fetchPopularSearch() {
        return Companion.fetchPopularSearch();
    }

    public byte[] buildRequest() {
        // The request takes no caller input; its id is always the constant 1, so every call sends
        // identical bytes under "querypopularsearchapi".
        byte[] bytes = PodcastProtos.QueryPopularSearchRequest.newBuilder().setId(1).build().toByteArray();
        Intrinsics.checkExpressionValueIsNotNull(bytes, "request.toByteArray()");
        return sendRequest("querypopularsearchapi", bytes);
    }

    @Metadata
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) { this();

        }

        public final Observable<PodcastProtos.QueryPopularSearchResponse> fetchPopularSearch() {
            // The singleton callable can be shared because it holds no state, yet each
            // subscription still sends a new request.
            Observable observable = Observable.fromCallable((Callable)QueryPopularSearchCallable.INSTANCE).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
            Intrinsics.checkExpressionValueIsNotNull(observable, "Observable.fromCallable …dSchedulers.mainThread())");
            return observable;
        }

    }


}
