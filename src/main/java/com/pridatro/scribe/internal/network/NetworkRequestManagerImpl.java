package com.pridatro.scribe.internal.network;

import android.os.Build;

import com.pridatro.scribe.internal.LogUtil;
import com.pridatro.scribe.internal.ScribeTimeService;
import com.pridatro.scribe.internal.storage.SDKStorage;

import d.d_2;
import d.k;
import d.n;

import java.io.IOException;

import okhttp3.aa;
import okhttp3.ab;
import okhttp3.ac;
import okhttp3.u;
import okhttp3.v;
import okhttp3.x;

/**
 * Posts a batch of encoded events as one binary body, which the interceptor below gzips.
 */
public class NetworkRequestManagerImpl implements NetworkRequestManager
{
    private final static v MEDIA_TYPE_BINARY = v.b("application/octet-stream");

    private final x httpClient;
    private final SDKStorage sdkStorage;
    private final ScribeTimeService timeService;

    public NetworkRequestManagerImpl(SDKStorage sdkStorage, ScribeTimeService timeService)
    {
        this.sdkStorage = sdkStorage;
        this.timeService = timeService;
        x.a_2 clientBuilder = new x.a_2().a(new GzipRequestInterceptor());
        // The TLS socket factory is attached only below Lollipop; newer devices keep the client
        // defaults.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
        {
            TlsSocketFactoryKt.attachTlsSocketFactory(clientBuilder);
        }
        httpClient = clientBuilder.a();
    }

    @Override
    public NetworkResponse sendDataToEndPoint(byte[] data, int totalEvents)
    {
        // The batch id is this send's timestamp in milliseconds, so two sends within the same
        // millisecond share an id.
        long currentTimeMillis = timeService.currentTimeMillis();
        ab body = ab.create(MEDIA_TYPE_BINARY, data);
        aa.a_2 builder = new aa.a_2();
        builder.a("User-Agent", sdkStorage.getUserAgent())
               .a("x-batchId", String.valueOf(currentTimeMillis));

        String authToken = sdkStorage.getAuthToken();
        // The token header is sent only once a token exists.
        if (authToken != null)
        {
            builder.a("x-token", authToken);
        }

        String mcdEndPoint = sdkStorage.getEventEndPoint();
        try {
            aa request = builder.a(mcdEndPoint).a(body).a();
            ac response = httpClient.a(request).a();
            int statusCode = response.b();
            String responseBody = "";
            // Only a 200 response has its body read; every other status gives an empty body.
            if (statusCode == 200)
            {
                responseBody = response.g().e();
            }
            NetworkResponse networkResponse = new NetworkResponse(response.c(), responseBody);
            // Closed only after the values needed for NetworkResponse have been read.
            response.close();
            LogUtil.d("Server Response: code=" + statusCode + " Body=" + responseBody);
            LogUtil.i("Successfully sent " + totalEvents + " events to backend");
            return networkResponse;
        } catch (IOException ex) {
            LogUtil.e("Network request failed: " + ex.toString());
            return new NetworkResponse(false, "");
        }
    }

    static class GzipRequestInterceptor implements u
    {
        @Override
        public ac intercept(u.a_2 chain) throws IOException {
            aa originalRequest = chain.a();
            // Requests that already carry a Content-Encoding header pass through unchanged, so a
            // body is never compressed twice.
            if (originalRequest.d() == null || originalRequest.a("Content-Encoding") != null)
            {
                return chain.a(originalRequest);
            }
            aa compressedRequest = originalRequest.e()
                    .a("Content-Encoding", "gzip")
                    .a(originalRequest.b(), gzip(originalRequest.d()))
                    .a();
            return chain.a(compressedRequest);
        }

        private ab gzip(final ab body)
        {
            return new ab() {
                @Override
                public v contentType() {
                    return body.contentType();
                }

                @Override
                public long contentLength() {
                    // The compressed size is known only after writeTo runs, so no fixed length is
                    // given.
                    return -1;
                }

                @Override
                public void writeTo(d_2 sink) throws IOException {
                    d_2 gzipSink = n.a(new k(sink));
                    body.writeTo(gzipSink);
                    gzipSink.close();
                }
            };
        }
    }
}
