package com.elremex.podcast.api;

import b.d_2;

import com.elremex.podcast.data.PodcastProtos;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Sends one request carrying a type and a list of ids.
 */
@d_2
public final class SubscribeOrPlayApi
        extends BaseApiRequest {
    public static final Companion Companion =
            new Companion(null);

    private final PodcastProtos.SubscribeOrPlayRequest.Type type;
    private final List<Long> ids;

    public SubscribeOrPlayApi(PodcastProtos.SubscribeOrPlayRequest.Type type, List<Long> ids) {
        b.f.b.d.b(type, "type");
        b.f.b.d.b(ids, "ids");
        this.type = type;
        // The list is kept by reference, so changes made to it before buildRequest runs end up in
        // the request.
        this.ids = ids;
    }

    public byte[] buildRequest() {
        // Ids keep their list order. Duplicates are not removed, and an empty list is still sent.
        byte[] bytes = PodcastProtos.SubscribeOrPlayRequest.newBuilder().setType(type).addAllIds(ids).build().toByteArray();
        b.f.b.d.a(bytes, "request.toByteArray()");
        return sendRequest("subscribeorplayapi", bytes);
    }

    @d_2
    public static final class Companion {
        private Companion() {
        }

        public Companion(b.f.b.b_2 marker) { this();

        }

        public final a.a.b_2<PodcastProtos.SubscribeOrPlayResponse> subscribeOrPlay(PodcastProtos.SubscribeOrPlayRequest.Type type, List<Long> ids) {
            b.f.b.d.b(type, "type");
            b.f.b.d.b(ids, "ids");
            a.a.b_2 observable =   a.a.b_2.a((Callable)new SubscribeOrPlayCallable(type, ids)).b(a.a.g.a_2.c()).a(a.a.a.b.a_2.a());
            b.f.b.d.a(observable, "Observable.fromCallable …dSchedulers.mainThread())");
            return observable;
        }

    }


}
