/*
 * Serializes an object to JSON with Gson, writes it as UTF-8 into the sink, and takes its content
 * type from JsonRequestBody. By default the object is the body itself, so a subclass's fields
 * become the JSON; createFromObject wraps any other object.
 */
package com.zenmebex.android.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import okio.BufferedSink;

public class GsonRequestBody extends JsonRequestBody {
    public static GsonRequestBody createFromObject(final Object object) {
        return new GsonRequestBody() {
            @Override
            protected Object getObject() {
                return object;
            }
        };
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        Gson gson = getGsonBuilder().create();

        Writer writer = new OutputStreamWriter(sink.outputStream(), "UTF-8");

        gson.toJson(getObject(), writer);

        // Flushing pushes the writer's buffered characters into the sink, which is left open.
        writer.flush();
    }

    protected GsonBuilder getGsonBuilder() {
        return new GsonBuilder();
    }

    protected Object getObject() {
        return this;
    }
}
