package com.elremex.podcast.api;

import b.d_2;

import com.elremex.podcast.data.PodcastProtos;

import java.util.concurrent.Callable;

/**
 * One instance per query. The text goes into the request unchanged, with no trimming or length
 * check.
 */
@d_2
public final class QuickSearchApi
        extends BaseApiRequest {
    public static final Companion Companion =
            new Companion(null);
    private final String query;

    public QuickSearchApi(String query) {
        b.f.b.d.b(query, "query");
        this.query = query;
    }

    /**
     * Returns what sendRequest gives back, and QuickSearchCallable parses that as the response. An
     * empty query is still sent.
     */
    public byte[] buildRequest() {
        byte[] bytes =  PodcastProtos.QuickSearchRequest.newBuilder().setQuery(query).build().toByteArray();
        b.f.b.d.a(bytes, "request.toByteArray()");
        return sendRequest("quicksearchapi", bytes);
    }

    @d_2
    public static final class Companion {
        private Companion() {
        }

        public Companion(b.f.b.b_2 marker) { this();

        }

        public final a.a.b_2<PodcastProtos.QuickSearchResponse> quickSearch(String query) {
            b.f.b.d.b(query, "query");
            a.a.b_2 observable =  a.a.b_2.a((Callable)new QuickSearchCallable(query)).b(a.a.g.a_2.c()).a(a.a.a.b.a_2.a());
            b.f.b.d.a(observable, "Observable.fromCallable …dSchedulers.mainThread())");
            return observable;
        }

    }


}
