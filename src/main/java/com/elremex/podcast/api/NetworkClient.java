/*
 * Holds the single OkHttpClient shared by the API requests and feed downloads, and builds their
 * requests. buildFormRequest makes the POST used by BaseApiRequest; buildRequest makes a GET that
 * may carry a conditional header from a stored validator and a ProgressListener tag. The network
 * interceptor installed on the client looks for that tag and, when present, wraps the response
 * body so the listener sees bytes as they are read.
 */
package com.elremex.podcast.api;

import com.elremex.podcast.common.format.TimeFormatter;
import com.elremex.podcast.utils.AppUtils;

import kotlin.Metadata;
import kotlin.jvm.internal.Intrinsics;

import java.io.IOException;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

@Metadata
public final class NetworkClient {
    /**
     * Built once in the static block and reused, so all calls share its connection pool and
     * timeouts.
     */
    private static final OkHttpClient client;

    @Metadata
    static final class ProgressInterceptor implements Interceptor {
        public static final ProgressInterceptor INSTANCE = new ProgressInterceptor();

        @Override
        public final Response intercept(Interceptor.Chain chain) throws IOException {
            AppUtils.logMessage("addNetworkInterceptor");
            Request request = chain.request();
            AppUtils.logMessage("addNetworkInterceptor 1");
            Response response = chain.proceed(request);
            AppUtils.logMessage("addNetworkInterceptor 2");
            // The listener comes from the request tag set in buildRequest; requests without one,
            // such as the form posts, get their response back unchanged.
            ProgressListener progressListener = (ProgressListener) request.tag(ProgressListener.class);
            ResponseBody body = response.body();
            return (progressListener == null || body == null) ? response : response.newBuilder().body(new ProgressResponseBody(body, progressListener)).build();
        }
    }

    public static final Request buildFormRequest(String url, FormBody form) {
        Intrinsics.checkParameterIsNotNull(url, "url");
        Intrinsics.checkParameterIsNotNull(form, "form");
        Request request = new Request.Builder().url(url).post((RequestBody) form).header("Accept-Encoding", "gzip").build();
        Intrinsics.checkExpressionValueIsNotNull(request, "Request.Builder()\n      \u2026ip\")\n            .build()");
        return request;
    }

    public static final OkHttpClient getClient() {
        return client;
    }

    public static final Request buildRequest(String url, String lastModified, ProgressListener progressListener) {
        Intrinsics.checkParameterIsNotNull(url, "url");
        // When progressListener is null OkHttp removes the tag instead of storing null, so the
        // interceptor sees no listener.
        Request.Builder builder = new Request.Builder().url(url).tag(ProgressListener.class, progressListener);
        if (lastModified != null) {
            // a stored date is sent as If-Modified-Since only when it is less than three days old,
            // anything that is not a date is treated as an ETag
            Date date = TimeFormatter.parseHttpDate(lastModified);
            Request.Builder conditional;
            if (date != null) {
                // 259200000 ms is 3 × 86400000. A validator dated one day ago is newer than the
                // threshold and is sent as If-Modified-Since; one dated five days ago is at or
                // below it and the request goes out with no conditional header.
                long threshold = System.currentTimeMillis() - 259200000;
                if (date.getTime() <= threshold) {
                    conditional = builder;
                } else {
                    AppUtils.logMessage("build modified " + lastModified);
                    conditional = builder.header("If-Modified-Since", lastModified);
                }
            } else {
                AppUtils.logMessage("build match " + lastModified);
                conditional = builder.header("If-None-Match", lastModified);
            }
            if (conditional != null) {
                builder = conditional;
            }
        }
        Request request = builder.build();
        Intrinsics.checkExpressionValueIsNotNull(request, "(lastModified?.let {\n   \u2026}\n    }?:builder).build()");
        return request;
    }

    static {
        // 20-second connect, read and write timeouts; the progress interceptor is added at the
        // network level so it wraps the body that comes off the wire.
        OkHttpClient build = new OkHttpClient.Builder().connectTimeout(20L, TimeUnit.SECONDS).readTimeout(20L, TimeUnit.SECONDS).writeTimeout(20L, TimeUnit.SECONDS).connectionPool(new ConnectionPool()).addNetworkInterceptor((Interceptor) ProgressInterceptor.INSTANCE).build();
        Intrinsics.checkExpressionValueIsNotNull(build, "OkHttpClient.Builder()\n \u2026       }\n        .build()");
        client = build;
    }
}
