package com.zenmebex.android.util;

import com.google.common.io.ByteStreams;

import java.io.IOException;
import java.io.InputStream;

public class FileUtils {

    /**
     * Reads the stream to its end and closes it.
     */
    public static byte[] getBytes(InputStream inputStream) throws IOException {
        try {
            return ByteStreams.toByteArray(inputStream);
        } finally {
            inputStream.close();
        }
    }
}
