/*
 * Fetches a page of podcasts for one category from the API. Callers use create or
 * Companion.fetchQueryCategory, which wrap a callable in an Observable that performs the blocking
 * request on the io scheduler and delivers the parsed QueryCategoryResponse on the Android main
 * thread. The callable builds a new request object per call, which serialises the category name,
 * start index and count and sends them through BaseApiRequest.sendRequest.
 */
package com.elremex.podcast.api;

import com.elremex.podcast.data.PodcastProtos;
import com.elremex.podcast.utils.AppConfig;
import com.google.protobuf.InvalidProtocolBufferException;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import kotlin.Metadata;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.concurrent.Callable;

@Metadata
public final class QueryCategoryRequest extends BaseApiRequest {
    /**
     * Holds the static factory; the constructor taking a marker argument only forwards to the
     * private one.
     */
    public static final Companion Companion = new Companion(null);
    private final int category;
    private final int startIndex;
    private final int requestCount;

    @Metadata
    public static final class Companion {

        @Metadata
        static final class QueryCategoryCallable implements Callable<PodcastProtos.QueryCategoryResponse> {
            final int category;
            final int startIndex;
            final int requestCount;

            QueryCategoryCallable(int category, int startIndex, int requestCount) {
                this.category = category;
                this.startIndex = startIndex;
                this.requestCount = requestCount;
            }

            public final PodcastProtos.QueryCategoryResponse loadQueryCategory() throws InvalidProtocolBufferException {
                // Parsing runs on the reply bytes from sendRequest; any exception thrown here
                // reaches subscribers as an onError.
                return PodcastProtos.QueryCategoryResponse.parseFrom(new QueryCategoryRequest(this.category, this.startIndex, this.requestCount).buildRequestBytes());
            }

            @Override
            public PodcastProtos.QueryCategoryResponse call() throws InvalidProtocolBufferException {
                return loadQueryCategory();
            }
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final Observable<PodcastProtos.QueryCategoryResponse> fetchQueryCategory(int category, int startIndex, int requestCount) {
            // fromCallable defers the work, so each subscription runs a new network call on the io
            // scheduler and results are observed on the main thread.
            Observable<PodcastProtos.QueryCategoryResponse> observeOn = Observable.fromCallable(new QueryCategoryCallable(category, startIndex, requestCount)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
            Intrinsics.checkExpressionValueIsNotNull(observeOn, "Observable.fromCallable \u2026dSchedulers.mainThread())");
            return observeOn;
        }
    }

    public QueryCategoryRequest(int category, int startIndex, int requestCount) {
        this.category = category;
        this.startIndex = startIndex;
        this.requestCount = requestCount;
    }

    /**
     * Static entry point that delegates to the Companion.
     */
    public static final Observable<PodcastProtos.QueryCategoryResponse> create(int category, int startIndex, int requestCount) {
        return Companion.fetchQueryCategory(category, startIndex, requestCount);
    }

    public byte[] buildRequestBytes() {
        // The int category is turned into a category name through AppConfig.getCategories() and
        // sent as a string; startIndex and requestCount give the page, e.g. 20 and 20 for the
        // second page of twenty.
        byte[] bytes = PodcastProtos.QueryCategoryRequest.newBuilder().setCategory((String) AppConfig.getCategories().get(this.category)).setStartIndex(this.startIndex).setRequestCount(this.requestCount).build().toByteArray();
        Intrinsics.checkExpressionValueIsNotNull(bytes, "request.toByteArray()");
        return sendRequest("querycategoryapi", bytes);
    }
}
