/*
 * Reads a whole file into memory in 8 KB chunks until read returns -1. Any I/O failure, including
 * a missing file, is printed and returned as null.
 */
package com.solrazo.cycle.android.libcommon.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {

    /** The file's whole content, or null when it can't be read. */
    public static byte[] readFileBytes(File file) {
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // read can fill only part of the buffer, so only the first n bytes are copied each
            // pass.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
