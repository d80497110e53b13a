/*
 * Stand-in for the hidden Android platform classes com.android.internal.http.multipart (in no SDK
 * or artifact): a small multipart/form-data writer with the members MultipartRequest calls.
 */
package com.android.internal.http.multipart;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/** A multipart/form-data body of the given parts, under a random boundary. */
public class MultipartEntity {
    private final Part[] parts;
    private final String boundary = "----" + UUID.randomUUID().toString().replace("-", "");

    public MultipartEntity(Part[] parts) {
        this.parts = parts;
    }

    public Header getContentType() {
        return new Header("multipart/form-data; boundary=" + boundary);
    }

    public void writeTo(OutputStream out) throws IOException {
        for (Part part : parts) {
            part.write(out, boundary);
        }
        out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.US_ASCII));
    }

    /** A header's value. */
    public static class Header {
        private final String value;

        Header(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
