/*
 * Stand-in for the hidden Android platform classes com.android.internal.http.multipart (in no SDK
 * or artifact): a small multipart/form-data writer with the members MultipartRequest calls.
 */
package com.android.internal.http.multipart;

/** A binary file part. */
public class FilePart extends Part {
    private final ByteArrayPartSource source;

    public FilePart(String name, ByteArrayPartSource source) {
        super(name);
        this.source = source;
    }

    @Override
    String dispositionParameters() {
        return "; filename=\"" + source.fileName + "\"";
    }

    @Override
    String contentType() {
        return "application/octet-stream";
    }

    @Override
    byte[] content() {
        return source.bytes;
    }
}
