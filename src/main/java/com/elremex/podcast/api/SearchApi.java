package com.elremex.podcast.api;

import b.d_2;

import com.elremex.podcast.data.PodcastProtos;

import java.util.concurrent.Callable;

@d_2
public final class SearchApi
        extends BaseApiRequest {
    public static final Companion Companion =
            new Companion(null);

    private final String query;
    /**
     * Neither int is range-checked, so zero or negative values go into the request as given.
     */
    private final int startIndex;
    private final int requestCount;

    public SearchApi(String query, int startIndex, int requestCount) {
        b.f.b.d.b(query, "query");
        this.query = query;
        this.startIndex = startIndex;
        this.requestCount = requestCount;
    }

    /**
     * Returns what sendRequest gives back, and SearchCallable parses that.
     */
    public byte[] buildRequest() {
        byte[] bytes = PodcastProtos.SearchRequest.newBuilder().setQuery(query).setStartIndex(startIndex).setRequestCount(requestCount).build().toByteArray();
        b.f.b.d.a(bytes, "request.toByteArray()");
        return sendRequest("searchapi", bytes);
    }

    @d_2
    public static final class Companion {
        private Companion() {
        }

        public Companion(b.f.b.b_2 marker) { this();

        }

        public final a.a.b_2<PodcastProtos.SearchResponse> search(String query, int startIndex, int requestCount) {
            b.f.b.d.b(query, "query");
            // SearchCallable takes startIndex first, then query. Both other parameters are ints,
            // so swapping startIndex and requestCount would still compile.
            a.a.b_2 observable =  a.a.b_2.a((Callable)new SearchCallable(startIndex, query, requestCount)).b(a.a.g.a_2.c()).a(a.a.a.b.a_2.a());
            b.f.b.d.a(observable, "Observable.fromCallable …dSchedulers.mainThread())");
            return observable;
        }

    }


}
