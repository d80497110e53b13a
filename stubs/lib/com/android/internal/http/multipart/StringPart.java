/*
 * Stand-in for the hidden Android platform classes com.android.internal.http.multipart (in no SDK
 * or artifact): a small multipart/form-data writer with the members MultipartRequest calls.
 */
package com.android.internal.http.multipart;

import java.nio.charset.Charset;

/** A text part in the given charset. */
public class StringPart extends Part {
    private final String value;
    private final String charset;

    public StringPart(String name, String value, String charset) {
        super(name);
        this.value = value;
        this.charset = charset;
    }

    @Override
    String dispositionParameters() {
        return "";
    }

    @Override
    String contentType() {
        return "text/plain; charset=" + charset;
    }

    @Override
    byte[] content() {
        return value.getBytes(Charset.forName(charset));
    }
}
