/*
 * Runs the item query. The static queryItems method hands the list of id lists to
 * Companion.queryItems, which wraps a QueryItemCallable in an Observable. That Observable works on
 * the RxJava io scheduler and delivers on the Android main thread. On each subscription the
 * callable constructs a fresh QueryItemApi, whose buildRequest encodes a QueryItemRequest, and the
 * callable parses the bytes that come back. Nothing is sent until the Observable is subscribed.
 */
package com.elremex.podcast.api;

import com.elremex.podcast.data.PodcastProtos;
import com.elremex.podcast.utils.AppUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import kotlin.Metadata;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.concurrent.Callable;

@Metadata
public final class QueryItemApi
        extends BaseApiRequest {
    public static final Companion Companion =
            new Companion(null);
    /**
     * Kept as given by the caller. buildRequest adds every list to the request in list order, and
     * an empty list gives a request with no item ids.
     */
    private final ArrayList<PodcastProtos.ListLong> itemIdList;

    public QueryItemApi(ArrayList<PodcastProtos.ListLong> itemIdList) {
        Intrinsics.checkParameterIsNotNull(itemIdList, "itemIdList");
        this.itemIdList = itemIdList;
    }

    public static final Observable<PodcastProtos.QueryItemResponse> queryItems(ArrayList<PodcastProtos.ListLong> itemIdLists) {
        return Companion.queryItems(itemIdLists);
    }

    /**
     * Logs how many id lists are sent, encodes them and returns whatever sendRequest yields for
     * the name "queryitemapi". QueryItemCallable treats those bytes as an encoded
     * QueryItemResponse.
     */
    public byte[] buildRequest() {
        AppUtils.logMessage(new StringBuilder().append("query item api request ").append(this.itemIdList.size()).toString());
        byte[] bytes =  PodcastProtos.QueryItemRequest.newBuilder().addAllItemId(itemIdList).build().toByteArray();
        Intrinsics.checkExpressionValueIsNotNull(bytes, "request.toByteArray()");
        return sendRequest("queryitemapi", bytes);
    }

    @Metadata
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) { this();

        }

        public final Observable<PodcastProtos.QueryItemResponse> queryItems(ArrayList<PodcastProtos.ListLong> itemIdLists) {
            Intrinsics.checkParameterIsNotNull(itemIdLists, "itemIdLists");
            // fromCallable defers the work until subscription, so each subscriber triggers its own
            // request. subscribeOn(io) keeps the blocking call off the UI thread, and
            // observeOn(mainThread) lets subscribers update views. An exception thrown by the
            // callable reaches subscribers as onError.
            Observable observable =  Observable.fromCallable((Callable)new QueryItemCallable(itemIdLists)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
            Intrinsics.checkExpressionValueIsNotNull(observable, "Observable.fromCallable …dSchedulers.mainThread())");
            return observable;
        }

    }


}
