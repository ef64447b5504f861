package com.elremex.podcast.api;

import b.d_2;

import com.elremex.podcast.data.PodcastProtos;

import java.util.concurrent.Callable;

/**
 * Takes no arguments, so every request it builds is the same.
 */
@d_2
public final class QueryPopularSearchApi
        extends BaseApiRequest {
    public static final Companion Companion =
            new Companion(null);


    public byte[] buildRequest() {
        // The id is always 1 and no caller can change it.
        byte[] bytes = PodcastProtos.QueryPopularSearchRequest.newBuilder().setId(1).build().toByteArray();
        b.f.b.d.a(bytes, "request.toByteArray()");
        return sendRequest("querypopularsearchapi", bytes);
    }

    @d_2
    public static final class Companion {
        private Companion() {
        }

        public Companion(b.f.b.b_2 marker) { this();

        }

        /**
         * Every returned value is built around the same shared callable, which holds no state.
         */
        public final a.a.b_2<PodcastProtos.QueryPopularSearchResponse> fetchPopularSearch() {
            a.a.b_2 observable = a.a.b_2.a((Callable)QueryPopularSearchCallable.INSTANCE).b(a.a.g.a_2.c()).a(a.a.a.b.a_2.a());
            b.f.b.d.a(observable, "Observable.fromCallable …dSchedulers.mainThread())");
            return observable;
        }

    }


}
