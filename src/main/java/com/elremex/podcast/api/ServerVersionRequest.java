/*
 * Asks the API for the server version, sending the client's version number. requestServerVersion
 * wraps a callable in an Observable that performs the blocking call on the io scheduler and emits
 * the parsed GetServerVersionResponse on the main thread. The callable builds a new request per
 * call, which serialises the version and sends it through BaseApiRequest.sendRequest under the
 * "getserverversion" api name.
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
public final class ServerVersionRequest extends BaseApiRequest {
    public static final Companion Companion = new Companion(null);
    private final int version;

    @Metadata
    public static final class Companion {

        @Metadata
        static final class ServerVersionCallable implements Callable<PodcastProtos.GetServerVersionResponse> {
            final int version;

            ServerVersionCallable(int version) {
                this.version = version;
            }

            public final PodcastProtos.GetServerVersionResponse loadServerVersion() throws InvalidProtocolBufferException {
                // A parse failure or other exception here surfaces as onError on the returned
                // Observable.
                return PodcastProtos.GetServerVersionResponse.parseFrom(new ServerVersionRequest(this.version).buildRequestBytes());
            }

            @Override
            public PodcastProtos.GetServerVersionResponse call() throws InvalidProtocolBufferException {
                return loadServerVersion();
            }
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final Observable<PodcastProtos.GetServerVersionResponse> requestServerVersion(int version) {
            // Work runs on the io scheduler because sendRequest blocks; results are delivered on
            // the Android main thread.
            Observable<PodcastProtos.GetServerVersionResponse> observeOn = Observable.fromCallable(new ServerVersionCallable(version)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
            Intrinsics.checkExpressionValueIsNotNull(observeOn, "Observable.fromCallable \u2026dSchedulers.mainThread())");
            return observeOn;
        }
    }

    public ServerVersionRequest(int version) {
        this.version = version;
    }

    /**
     * The request message carries only the version field.
     */
    public byte[] buildRequestBytes() {
        byte[] bytes = PodcastProtos.GetServerVersionRequest.newBuilder().setVersion(this.version).build().toByteArray();
        Intrinsics.checkExpressionValueIsNotNull(bytes, "request.toByteArray()");
        return sendRequest("getserverversion", bytes);
    }
}
