/*
 * Stores a single object as JSON in the file cacheName inside cacheDir using the given Gson
 * instance. write serializes the object, read parses the file back using the stored Type, and
 * delete removes the file.
 */
package com.zenmebex.android.util;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Type;

public class JsonCache {
    private final File cacheDir;
    private final String cacheName;
    private final Gson gson;
    /**
     * Used only by read; the result is cast without a check to the caller's T, so T must match
     * this type.
     */
    private final Type type;

    public JsonCache(Type type, Gson gson, File cacheDir, String cacheName) {
        this.type = type;
        this.gson = gson;
        this.cacheDir = cacheDir;
        this.cacheName = cacheName;
    }

    /**
     * FileWriter truncates any existing file when it opens. On an I/O error the partially written
     * file is deleted, so a later read returns null.
     */
    public void write(Object object) {
        File cacheFile = new File(cacheDir, cacheName);

        FileWriter writer = null;
        boolean written = false;
        try {
            writer = new FileWriter(cacheFile);
            gson.toJson(object, writer);
            writer.flush();
            written = true;
        } catch (IOException e) {
        } finally {
            try {
                if (writer != null) {
                    writer.close();
                }
            } catch (IOException e) {
                written = false;
            }
            // writer is null only if the file could not be opened, and in that case nothing is
            // deleted.
            if (writer != null && !written) {
                cacheFile.delete();
            }
        }
    }

    public <T> T read() {
        File cacheFile = new File(cacheDir, cacheName);

        // A missing file, or a directory with that name, reads as null.
        if (!cacheFile.isFile()) {
            return null;
        }

        JsonReader reader = null;
        try {
            reader = new JsonReader(new FileReader(cacheFile));
            // Gson parse errors are unchecked and not caught here, so they reach the caller; only
            // FileNotFoundException becomes null.
            return gson.fromJson(reader, type);
        } catch (FileNotFoundException e) {
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public void delete() {
        File cacheFile = new File(cacheDir, cacheName);
        // The result of delete is ignored, so deleting a missing file does nothing.
        cacheFile.delete();
    }
}
