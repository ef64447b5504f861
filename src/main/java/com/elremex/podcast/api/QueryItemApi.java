package com.elremex.podcast.api;

import b.d_2;

import com.elremex.podcast.data.PodcastProtos;
import com.elremex.podcast.utils.AppUtils;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * One instance per call, created by QueryItemCallable; the list is kept by reference, not copied.
 */
@d_2
public final class QueryItemApi
        extends BaseApiRequest {
    public static final Companion Companion =
            new Companion(null);
    private final ArrayList<PodcastProtos.ListLong> itemIdList;

    public QueryItemApi(ArrayList<PodcastProtos.ListLong> itemIdList) {
        b.f.b.d.b(itemIdList, "itemIdList");
        this.itemIdList = itemIdList;
    }

    /**
     * Returns what sendRequest gives back, and the callable parses that as the response. An empty
     * list is still sent.
     */
    public byte[] buildRequest() {
        // Logs only the count, e.g. "query item api request 3" for three lists.
        AppUtils.logMessage(new StringBuilder().append("query item api request ").append(this.itemIdList.size()).toString());
        byte[] bytes =  PodcastProtos.QueryItemRequest.newBuilder().addAllItemId(itemIdList).build().toByteArray();
        b.f.b.d.a(bytes, "request.toByteArray()");
        return sendRequest("queryitemapi", bytes);
    }

    @d_2
    public static final class Companion {
        private Companion() {
        }

        public Companion(b.f.b.b_2 marker) { this();

        }

        public final a.a.b_2<PodcastProtos.QueryItemResponse> fetchItems(ArrayList<PodcastProtos.ListLong> itemIdLists) {
            b.f.b.d.b(itemIdLists, "itemIdLists");
            a.a.b_2 observable =  a.a.b_2.a((Callable)new QueryItemCallable(itemIdLists)).b(a.a.g.a_2.c()).a(a.a.a.b.a_2.a());
            b.f.b.d.a(observable, "Observable.fromCallable …dSchedulers.mainThread())");
            return observable;
        }

    }


}
