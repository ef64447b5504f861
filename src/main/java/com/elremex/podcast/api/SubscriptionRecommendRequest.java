/*
 * Fetches the list of recommended subscriptions from the API. request and
 * Companion.fetchSubscriptionRecommend return an Observable built from one shared callable, which
 * runs the blocking call on the io scheduler and emits the parsed GetSubscriptionRecommendResponse
 * on the main thread. The request body has no caller input: it is a fixed message sent through
 * BaseApiRequest.sendRequest under the "getsubscriptionrecommend" api name.
 */
package com.elremex.podcast.api;

import com.elremex.podcast.data.PodcastProtos;
import com.google.protobuf.InvalidProtocolBufferException;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import kotlin.Metadata;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.concurrent.Callable;

@Metadata
public final class SubscriptionRecommendRequest extends BaseApiRequest {
    public static final Companion Companion = new Companion(null);

    @Metadata
    public static final class Companion {

        @Metadata
        static final class SubscriptionRecommendCallable<V> implements Callable<PodcastProtos.GetSubscriptionRecommendResponse> {
            /**
             * The callable holds no state, so one instance is reused by every Observable; each
             * subscription still makes its own request.
             */
            public static final SubscriptionRecommendCallable INSTANCE = new SubscriptionRecommendCallable();

            public final PodcastProtos.GetSubscriptionRecommendResponse loadSubscriptionRecommend() throws InvalidProtocolBufferException {
                return PodcastProtos.GetSubscriptionRecommendResponse.parseFrom(new SubscriptionRecommendRequest().buildRequestBytes());
            }

            @Override
            public PodcastProtos.GetSubscriptionRecommendResponse call() throws InvalidProtocolBufferException {
                return loadSubscriptionRecommend();
            }
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final Observable<PodcastProtos.GetSubscriptionRecommendResponse> fetchSubscriptionRecommend() {
            // The shared callable is cast to the Callable type fromCallable expects; subscribeOn
            // io and observeOn main match the other request classes.
            Observable<PodcastProtos.GetSubscriptionRecommendResponse> observeOn = Observable.fromCallable((Callable<PodcastProtos.GetSubscriptionRecommendResponse>) SubscriptionRecommendCallable.INSTANCE).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
            Intrinsics.checkExpressionValueIsNotNull(observeOn, "Observable.fromCallable \u2026dSchedulers.mainThread())");
            return observeOn;
        }
    }

    /**
     * Static entry point that delegates to the Companion.
     */
    public static final Observable<PodcastProtos.GetSubscriptionRecommendResponse> request() {
        return Companion.fetchSubscriptionRecommend();
    }

    public byte[] buildRequestBytes() {
        // The message carries only a placeholder field set to 0, so every call sends the same
        // bytes.
        byte[] bytes = PodcastProtos.GetSubscriptionRecommendRequest.newBuilder().setPlaceholder(0).build().toByteArray();
        Intrinsics.checkExpressionValueIsNotNull(bytes, "request.toByteArray()");
        return sendRequest("getsubscriptionrecommend", bytes);
    }
}
