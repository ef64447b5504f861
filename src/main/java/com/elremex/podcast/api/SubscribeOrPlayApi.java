/*
 * Sends a typed request for a list of ids. subscribeOrPlay checks that type and ids are non-null,
 * then returns an Observable over a SubscribeOrPlayCallable that runs on the io scheduler and
 * emits on the main thread. On subscription the callable builds a SubscribeOrPlayApi, whose
 * buildRequest puts the type and all ids into a SubscribeOrPlayRequest and passes the bytes to
 * sendRequest under "subscribeorplayapi". The callable parses the result as a
 * SubscribeOrPlayResponse.
 */
package com.elremex.podcast.api;

import com.elremex.podcast.data.PodcastProtos;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import kotlin.Metadata;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;
import java.util.concurrent.Callable;

@Metadata
public final class SubscribeOrPlayApi
        extends BaseApiRequest {
    public static final Companion Companion =
            new Companion(null);

    /**
     * One type applies to the whole batch: every id in ids is sent with this single value.
     */
    private final PodcastProtos.SubscribeOrPlayRequest.Type type;
    /**
     * The caller's list is kept by reference and read only when buildRequest runs on the io
     * thread. Changes made to it before that point end up in the request.
     */
    private final List<Long> ids;

    public SubscribeOrPlayApi(PodcastProtos.SubscribeOrPlayRequest.Type type, List<Long> ids) {
        Intrinsics.checkParameterIsNotNull(type, "type");
        Intrinsics.checkParameterIsNotNull(ids, "ids");
        this.type = type;
        this.ids = ids;
    }

    public static final Observable<PodcastProtos.SubscribeOrPlayResponse> subscribeOrPlay(PodcastProtos.SubscribeOrPlayRequest.Type type, List<Long> ids) {
        return Companion.subscribeOrPlay(type, ids);
    }

    public byte[] buildRequest() {
        byte[] bytes = PodcastProtos.SubscribeOrPlayRequest.newBuilder().setType(type).addAllIds(ids).build().toByteArray();
        Intrinsics.checkExpressionValueIsNotNull(bytes, "request.toByteArray()");
        return sendRequest("subscribeorplayapi", bytes);
    }

    @Metadata
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) { this();

        }

        public final Observable<PodcastProtos.SubscribeOrPlayResponse> subscribeOrPlay(PodcastProtos.SubscribeOrPlayRequest.Type type, List<Long> ids) {
            // Checking here makes a null argument fail on the caller's thread, before any
            // Observable is created.
            Intrinsics.checkParameterIsNotNull(type, "type");
            Intrinsics.checkParameterIsNotNull(ids, "ids");
            Observable observable =   Observable.fromCallable((Callable)new SubscribeOrPlayCallable(type, ids)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
            Intrinsics.checkExpressionValueIsNotNull(observable, "Observable.fromCallable …dSchedulers.mainThread())");
            return observable;
        }

    }


}
