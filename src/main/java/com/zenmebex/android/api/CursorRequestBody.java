/*
 * Streams the current row of an Android cursor as one JSON object into an HTTP request body.
 * writeTo wraps the sink in a Gson JsonWriter, writeJsonObjectFromCursor adds the braces, and the
 * static writeJsonFromCursor emits one name/value pair per mapping entry, converting each column
 * by its DataType. Only the row the cursor is positioned on is read.
 */
package com.zenmebex.android.api;

import android.database.Cursor;

import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Map;

import okio.BufferedSink;

public class CursorRequestBody extends JsonRequestBody {
    public enum DataType {Float, Integer, Boolean, String, JSON}

    final Cursor cursor;
    final Map<String, DataType> mapping;

    public CursorRequestBody(Cursor cursor, Map<String, DataType> mapping) {
        this.cursor = cursor;
        this.mapping = mapping;
    }

    public void writeTo(BufferedSink sink) throws IOException {
        OutputStreamWriter streamWriter = new OutputStreamWriter(sink.outputStream());
        JsonWriter jsonWriter = new JsonWriter(streamWriter);
        writeJsonObjectFromCursor(jsonWriter);
        // Flushing the underlying writer pushes buffered characters into the sink; nothing is
        // closed, so the sink stays open.
        streamWriter.flush();
    }

    public void writeJsonObjectFromCursor(JsonWriter writer) throws IOException {
        writer.beginObject();
        writeJsonFromCursor(writer, cursor, mapping);
        writer.endObject();
    }

    /**
     * Static so a caller can write a row's fields inside a larger JSON object of its own; pairs
     * appear in the map's iteration order.
     */
    public static void writeJsonFromCursor(JsonWriter writer, Cursor cursor, Map<String, DataType> mapping) throws IOException {
        for (String key : mapping.keySet()) {
            int index = cursor.getColumnIndex(key);
            writer.name(key);
            switch (mapping.get(key)) {
                case Float:
                    Double floatValue = cursor.isNull(index) ? null : (Double) cursor.getDouble(index);
                    writer.value(floatValue);
                    break;
                case Integer:
                    Long intValue = cursor.isNull(index) ? null : (Long) cursor.getLong(index);
                    writer.value(intValue);
                    break;
                case Boolean:
                    // Only a stored 1 maps to true; any other integer, such as 2, gives false.
                    Boolean booleanValue = cursor.getInt(index) == 1;
                    writer.value(booleanValue);
                    break;
                case String:
                    String stringValue = cursor.getString(index);
                    writer.value(stringValue);
                    break;
                case JSON:
                    String jsonValue = cursor.getString(index);
                    // The column text is inserted verbatim as raw JSON rather than quoted, so it
                    // must already be valid JSON.
                    writer.jsonValue(jsonValue);
                    break;
            }
        }
    }
}
