package com.elremex.podcast.api;

import b.d_2;

import com.elremex.podcast.data.PodcastProtos;

import java.util.concurrent.Callable;

/**
 * Unsubscribes one id per request, so several ids need several calls.
 */
@d_2
public final class UnsubscribeApi
        extends BaseApiRequest {
    public static final Companion Companion =
            new Companion(null);

    private final long id;

    /**
     * The id is not checked, so zero or negative values are sent as given.
     */
    public UnsubscribeApi(long id) {
        this.id = id;
    }

    /**
     * Returns what sendRequest gives back, and UnsubscribeCallable parses that.
     */
    public byte[] buildRequest() {
        byte[] bytes = PodcastProtos.UnsubscribeRequest.newBuilder().setId(id).build().toByteArray();
        b.f.b.d.a(bytes, "request.toByteArray()");
        return sendRequest("unsubscribeapi", bytes);
    }

    @d_2
    public static final class Companion {
        private Companion() {
        }

        public Companion(b.f.b.b_2 marker) {this();
        }

        public final a.a.b_2 <PodcastProtos.UnsubscribeResponse>unsubscribe(long id) {
            a.a.b_2 observable =  a.a.b_2.a((Callable)new UnsubscribeCallable(id)).b(a.a.g.a_2.c()).a(a.a.a.b.a_2.a());
            b.f.b.d.a(observable, "Observable.fromCallable …dSchedulers.mainThread())");
            return observable;
        }

    }


}
