/*
 * Sends an unsubscribe request for one id. unsubscribe returns an Observable over an
 * UnsubscribeCallable that runs on the io scheduler and emits on the main thread. On subscription
 * the callable builds an UnsubscribeApi, whose buildRequest encodes the id in an
 * UnsubscribeRequest and hands it to sendRequest, then parses the reply as an UnsubscribeResponse.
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
public final class UnsubscribeApi
        extends BaseApiRequest {
    public static final Companion Companion =
            new Companion(null);

    /**
     * A primitive long, so there is no null check, and any value, 0 included, is sent as given.
     */
    private final long id;

    public UnsubscribeApi(long id) {
        this.id = id;
    }

    public static final Observable<PodcastProtos.UnsubscribeResponse> unsubscribe(long id) {
        return Companion.unsubscribe(id);
    }

    public byte[] buildRequest() {
        byte[] bytes = PodcastProtos.UnsubscribeRequest.newBuilder().setId(id).build().toByteArray();
        Intrinsics.checkExpressionValueIsNotNull(bytes, "request.toByteArray()");
        return sendRequest("unsubscribeapi", bytes);
    }

    @Metadata
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {this();
        }

        public final Observable<PodcastProtos.UnsubscribeResponse>unsubscribe(long id) {
            // Each subscription sends the request again, so subscribing twice sends two requests.
            Observable observable =  Observable.fromCallable((Callable)new UnsubscribeCallable(id)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
            Intrinsics.checkExpressionValueIsNotNull(observable, "Observable.fromCallable …dSchedulers.mainThread())");
            return observable;
        }

    }


}
