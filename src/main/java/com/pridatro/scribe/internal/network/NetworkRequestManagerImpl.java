/*
 * Sends each batch of bytes as one synchronous HTTP POST to the event endpoint held in SDKStorage
 * and condenses the reply into a NetworkResponse. One OkHttpClient is built per instance, with an
 * interceptor that gzip-compresses request bodies on the way out; before Lollipop the builder is
 * also passed to TlsSocketFactoryKt.attachTlsSocketFactory. Headers and endpoint are read from
 * storage at each call, so updates to user agent, token or endpoint apply to the next send.
 */
package com.pridatro.scribe.internal.network;

import android.os.Build;

import com.pridatro.scribe.internal.LogUtil;
import com.pridatro.scribe.internal.storage.SDKStorage;

import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class NetworkRequestManagerImpl implements NetworkRequestManager
{
    private final static MediaType MEDIA_TYPE_BINARY = MediaType.parse("application/octet-stream");

    /**
     * Reused by every send so OkHttp can pool connections.
     */
    private final OkHttpClient httpClient;
    private final SDKStorage sdkStorage;

    public NetworkRequestManagerImpl(SDKStorage sdkStorage)
    {
        this.sdkStorage = sdkStorage;
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder().addInterceptor(new GzipRequestInterceptor());
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
        {
            TlsSocketFactoryKt.attachTlsSocketFactory(clientBuilder);
        }
        httpClient = clientBuilder.build();
    }

    @Override
    public NetworkResponse sendDataToEndPoint(byte[] data, long batchId)
    {
        // A retry of the same batch carries the same id.
        RequestBody body = RequestBody.create(MEDIA_TYPE_BINARY, data);
        Request.Builder builder = new Request.Builder();
        builder.header("User-Agent", sdkStorage.getUserAgent())
               .header("x-batchId", String.valueOf(batchId));

        String authToken = sdkStorage.getAuthToken();
        // The token header is left out entirely until a token is stored.
        if (authToken != null)
        {
            builder.header("x-token", authToken);
        }

        String eventEndPoint = sdkStorage.getEventEndPoint();
        try {
            Request request = builder.url(eventEndPoint).post(body).build();
            // execute blocks the calling thread until the server answers or an IOException is
            // thrown.
            Response response = httpClient.newCall(request).execute();
            int statusCode = response.code();
            String responseBody = "";
            // Only a 200 reply has its body read; any other 2xx still counts as success but with
            // an empty body, e.g. 204 gives (true, "").
            if (statusCode == 200)
            {
                responseBody = response.body().string();
            }
            // isSuccessful is true for codes 200 through 299.
            NetworkResponse networkResponse = new NetworkResponse(response.isSuccessful(), responseBody);
            // Closing releases the connection; the body string was already read when it was
            // needed.
            response.close();
            LogUtil.d("Server Response: code=" + statusCode + " Body=" + responseBody);
            LogUtil.i("Successfully sent batch " + batchId + " to backend");
            return networkResponse;
        } catch (IOException ex) {
            LogUtil.e("Network request failed: " + ex.toString());
            return new NetworkResponse(false, "");
        }
    }

    /**
     * Compresses the outgoing request body and marks it with Content-Encoding: gzip.
     */
    static class GzipRequestInterceptor implements Interceptor
    {
        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Request originalRequest = chain.request();
            // Bodiless requests and ones that already carry an encoding pass through unchanged,
            // which keeps a body from being compressed twice.
            if (originalRequest.body() == null || originalRequest.header("Content-Encoding") != null)
            {
                return chain.proceed(originalRequest);
            }
            Request compressedRequest = originalRequest.newBuilder()
                    .header("Content-Encoding", "gzip")
                    .method(originalRequest.method(), gzip(originalRequest.body()))
                    .build();
            return chain.proceed(compressedRequest);
        }

        private RequestBody gzip(final RequestBody body)
        {
            return new RequestBody() {
                @Override
                public MediaType contentType() {
                    return body.contentType();
                }

                @Override
                public long contentLength() {
                    // The compressed size is unknown until it is written, so -1 makes OkHttp send
                    // the body with chunked transfer encoding.
                    return -1;
                }

                @Override
                public void writeTo(BufferedSink sink) throws IOException {
                    BufferedSink gzipSink = Okio.buffer(new GzipSink(sink));
                    body.writeTo(gzipSink);
                    // Closing finishes the deflate stream and writes the gzip trailer; without it
                    // the server would receive a truncated archive.
                    gzipSink.close();
                }
            };
        }
    }
}
