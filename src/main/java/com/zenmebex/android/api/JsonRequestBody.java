/*
 * Base for JSON request bodies. It fixes the content type to application/json with UTF-8, and its
 * two factories build a body from ContentValues or from a ready JSON string.
 */
package com.zenmebex.android.api;

import android.content.ContentValues;

import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.internal.Util;

import okio.BufferedSink;

public abstract class JsonRequestBody extends RequestBody {
    /**
     * Writes a flat object in which each value is converted by toString, so numbers and booleans
     * arrive as JSON strings; an integer 5 is sent as "5". No content length is given.
     */
    public static JsonRequestBody create(final ContentValues values) {
        return new JsonRequestBody() {

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                Writer outputStreamWriter = new OutputStreamWriter(sink.outputStream(), "UTF-8");
                JsonWriter json = new JsonWriter(outputStreamWriter);
                json.beginObject();

                for(Map.Entry<String, Object> entry : values.valueSet()) {
                    json.name(entry.getKey());
                    json.value(entry.getValue().toString());
                }
                json.endObject();
                outputStreamWriter.flush();
            }
        };
    }

    /**
     * Encodes the string once up front, so contentLength reports the exact UTF-8 byte count and
     * writeTo sends the same bytes on every call.
     */
    public static JsonRequestBody create(String string) {
        final byte[] content = string.getBytes(Util.UTF_8);
        return new JsonRequestBody() {
            @Override
            public long contentLength() throws IOException {
                return content.length;
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                sink.write(content, 0, content.length);
            }
        };
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse("application/json; charset=utf-8");
    }

}
