/*
 * Sends one protobuf-encoded API call to the configured server and returns the decoded reply
 * bytes. The request bytes are encoded by RequestEncoder, posted as a form with the api name and
 * encoded payload, and the response body string is passed back through RequestEncoder.decode.
 * Subclasses build their protobuf message, call sendRequest from a background thread, since the
 * call blocks, and parse the result.
 */
package com.elremex.podcast.api;

import com.elremex.podcast.utils.AppPrefs;
import com.elremex.podcast.utils.AppUtils;
import com.elremex.podcast.utils.RequestEncoder;

import kotlin.Metadata;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;

import java.io.Closeable;
import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

@Metadata
public abstract class BaseApiRequest {

    public final byte[] sendRequest(String api, byte[] requestByteArray) {
        Intrinsics.checkParameterIsNotNull(api, "api");
        Intrinsics.checkParameterIsNotNull(requestByteArray, "requestByteArray");
        String encode = RequestEncoder.encode(requestByteArray);
        AppUtils.logMessage(api + " connect sync encoded " + requestByteArray.length + " " + encode);
        // Two form fields: "api" names the endpoint and "param" carries the encoded payload.
        FormBody build = new FormBody.Builder().add("api", api).add("param", encode).build();
        Intrinsics.checkExpressionValueIsNotNull(build, "formBody");
        Request buildFormRequest = NetworkClient.buildFormRequest(AppPrefs.getServerAddress(), build);
        byte[] bArr = (byte[]) null;
        try {
            Closeable closeable = (Closeable) NetworkClient.getClient().newCall(buildFormRequest).execute();
            Throwable th2 = (Throwable) null;
            try {
                Response response2 = (Response) closeable;
                Intrinsics.checkExpressionValueIsNotNull(response2, "response");
                // A non-2xx status is turned into an IOException, which the outer catch logs, so
                // the method returns null rather than throwing.
                if (!response2.isSuccessful()) {
                    AppUtils.logMessage("response. not successful");
                    throw new IOException("Unexpected code " + response2);
                }
                ResponseBody body = response2.body();
                bArr = RequestEncoder.decode(body != null ? body.string() : null);
            } catch (Throwable th) {
                th2 = th;
                throw th;
            } finally {
                CloseableKt.closeFinally(closeable, th2);
            }
        } catch (Exception exception) {
            AppUtils.logMessage("response exception " + exception.getMessage());
        }
        return bArr;
    }
}
