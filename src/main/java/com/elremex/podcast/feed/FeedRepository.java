/*
 * Downloads a podcast's feed with a conditional GET and reports the body along with any new cache
 * validator. The callable looks up the podcast in the database by trackId, passes its stored
 * lastModified value to NetworkClient.buildRequest, executes the request synchronously and returns
 * a Pair of the body text, or a marker string from FeedResponseConstants, and the new
 * Last-Modified or ETag value or null. The Observable from fetchFeed has no scheduler set, so the
 * blocking call runs on whatever thread subscribes unless the caller adds subscribeOn.
 */
package com.elremex.podcast.feed;

import com.elremex.podcast.api.NetworkClient;
import com.elremex.podcast.api.ProgressListener;
import com.elremex.podcast.data.PodcastData;
import com.elremex.podcast.database.DatabaseHelper;
import com.elremex.podcast.database.PodcastEntity;
import com.elremex.podcast.utils.AppUtils;

import io.reactivex.Observable;

import kotlin.Metadata;
import kotlin.Pair;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.io.Closeable;
import java.net.HttpURLConnection;
import java.util.concurrent.Callable;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

@Metadata
public final class FeedRepository {
    public static final Companion Companion = new Companion(null);

    @Metadata
    static final class FeedDownloadListener implements ProgressListener {
        FeedDownloadListener() {
        }

        @Override
        public void onProgress(long totalBytesRead, long contentLength, boolean done) {
            if (done) {
                AppUtils.logMessage("completed");
            }
        }
    }

    @Metadata
    static final class FetchFeedCallable implements Callable<Pair<String, String>> {
        final long trackId;
        final String url;

        FetchFeedCallable(long trackId, String url) {
            this.trackId = trackId;
            this.url = url;
        }

        public final Pair<String, String> fetchFeedInfo() {
            ProgressListener progressListener = (ProgressListener) new FeedDownloadListener();
            // With no stored podcast, lastModified stays null and the request goes out with no
            // conditional header.
            PodcastEntity podcast = DatabaseHelper.getInstance().getPodcast(this.trackId);
            String lastModified;
            if (podcast != null) {
                lastModified = podcast.lastModified;
            } else {
                lastModified = null;
            }
            // The stored value is sent as If-Modified-Since or If-None-Match, or dropped if it is
            // an old date, by buildRequest.
            Request buildRequest = NetworkClient.buildRequest(this.url, lastModified, progressListener);
            Pair<String, String> pair;
            try {
                // The response is closed in the finally below whichever way the labelled block is
                // left.
                Closeable closeable = (Closeable) NetworkClient.getClient().newCall(buildRequest).execute();
                Throwable th = (Throwable) null;
                fetched:
                {
                    try {
                        Response response = (Response) closeable;
                        Intrinsics.checkExpressionValueIsNotNull(response, "response");
                        if (!response.isSuccessful()) {
                            AppUtils.logMessage("download feed unsuccessful");
                            // 304 means the stored validator still matches; it gets its own marker
                            // so callers can tell "unchanged" from failure, while every other
                            // non-2xx status becomes the exception marker.
                            if (response.code() == HttpURLConnection.HTTP_NOT_MODIFIED) {
                                pair = new Pair<>(FeedResponseConstants.getUnmodifiedResponse(), null);
                                break fetched;
                            }
                            pair = new Pair<>(FeedResponseConstants.getExceptionResponse(), null);
                            break fetched;
                        }
                        // a validator equal to the stored one is not reported again
                        String header = response.header("Last-Modified");
                        AppUtils.logMessage("modified " + header);
                        // Example: stored value X, server sends Last-Modified X and ETag Y; X is
                        // dropped as already known and Y becomes the new validator. If
                        // Last-Modified is Z, Z is returned and ETag is not read.
                        if (!(header == null || true != Intrinsics.areEqual((Object) header, (Object) lastModified))) {
                            header = null;
                        }
                        // ETag is consulted only when Last-Modified is absent or equal to the
                        // stored value, and is itself dropped if equal.
                        if (header == null) {
                            header = response.header("ETag");
                            AppUtils.logMessage("etag " + header);
                            if (!(header == null || true != Intrinsics.areEqual((Object) header, (Object) lastModified))) {
                                header = null;
                            }
                        }
                        ResponseBody body = response.body();
                        String content;
                        // The first element is the feed text, or the null marker when there is no
                        // body; the second is the new validator or null when nothing new was sent.
                        pair = new Pair<>((body == null || (content = body.string()) == null) ? FeedResponseConstants.getNullResponse() : content, header);
                    } catch (Throwable e) {
                        th = e;
                        throw e;
                    } finally {
                        CloseableKt.closeFinally(closeable, th);
                    }
                }
            } catch (Exception e2) {
                String message2 = e2.getMessage();
                AppUtils.logMessage("response exception " + message2);
                pair = new Pair<>(FeedResponseConstants.getExceptionResponse(), null);
            }
            return pair;
        }

        @Override
        public Pair<String, String> call() {
            return fetchFeedInfo();
        }
    }

    public static final Observable<Pair<String, String>> fetchFeed(PodcastData podcastData) {
        return Companion.fetchFeed(podcastData);
    }

    public static final Observable<Pair<String, String>> fetchFeed(long trackId, String url) {
        return Companion.fetchFeed(trackId, url);
    }

    @Metadata
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final Observable<Pair<String, String>> fetchFeed(PodcastData podcastData) {
            Intrinsics.checkParameterIsNotNull(podcastData, "podcastData");
            long trackId = podcastData.getTrackId();
            String feedUrl = podcastData.getFeedUrl();
            Intrinsics.checkExpressionValueIsNotNull(feedUrl, "podcastData.feedUrl");
            return fetchFeed(trackId, feedUrl);
        }

        public final Observable<Pair<String, String>> fetchFeed(long trackId, String url) {
            Intrinsics.checkParameterIsNotNull(url, "url");
            // fromCallable defers the download until subscription and runs it once per subscriber.
            Observable<Pair<String, String>> fromCallable = Observable.fromCallable(new FetchFeedCallable(trackId, url));
            Intrinsics.checkExpressionValueIsNotNull(fromCallable, "Observable.fromCallable \u2026         }\n\n            }");
            return fromCallable;
        }
    }
}
