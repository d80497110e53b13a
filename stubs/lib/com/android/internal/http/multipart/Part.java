/*
 * Stand-in for the hidden Android platform classes com.android.internal.http.multipart (in no SDK
 * or artifact): a small multipart/form-data writer with the members MultipartRequest calls.
 */
package com.android.internal.http.multipart;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/** One part of a multipart/form-data body: its name, headers and content. */
public abstract class Part {
    private final String name;

    Part(String name) {
        this.name = name;
    }

    /** What follows the name in Content-Disposition, such as a file name. */
    abstract String dispositionParameters();

    abstract String contentType();

    abstract byte[] content();

    void write(OutputStream out, String boundary) throws IOException {
        String head = "--" + boundary + "\r\n"
                + "Content-Disposition: form-data; name=\"" + name + "\"" + dispositionParameters() + "\r\n"
                + "Content-Type: " + contentType() + "\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.UTF_8));
        out.write(content());
        out.write("\r\n".getBytes(StandardCharsets.US_ASCII));
    }
}
