/*
 * Stand-in for the hidden Android platform classes com.android.internal.http.multipart (in no SDK
 * or artifact): a small multipart/form-data writer with the members MultipartRequest calls.
 */
package com.android.internal.http.multipart;

/** A file's name and bytes, for a FilePart. */
public class ByteArrayPartSource {
    final String fileName;
    final byte[] bytes;

    public ByteArrayPartSource(String fileName, byte[] bytes) {
        this.fileName = fileName;
        this.bytes = bytes;
    }
}
