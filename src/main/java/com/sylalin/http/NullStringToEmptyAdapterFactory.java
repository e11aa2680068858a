/*
 * Replaces Gson's handling of String fields so that a JSON null reads as "" and a null String
 * writes as "". Gson calls create once per type it meets and uses the returned StringAdapter for
 * String fields only.
 */
package com.sylalin.http;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Gson factory that turns null Strings into "" both when reading (fromJson) and when writing
 * (toJson). Other types are left to Gson.
 */
public class NullStringToEmptyAdapterFactory<T> implements TypeAdapterFactory {
    @Override
    @SuppressWarnings("unchecked")
    public <E> TypeAdapter<E> create(Gson gson, TypeToken<E> type) {
        // Returning null tells Gson this factory does not handle the type, so Gson uses its next
        // factory for it.
        if (type.getRawType() != String.class) {
            return null;
        }
        return (TypeAdapter<E>) new StringAdapter();
    }

    private static class StringAdapter extends TypeAdapter<String> {
        @Override
        public String read(JsonReader reader) throws IOException {
            if (reader.peek() == JsonToken.NULL) {
                // The null token must be consumed; returning without nextNull would leave the
                // reader on it and break the next read.
                reader.nextNull();
                return "";
            }
            // Gson's nextString also accepts a number token and returns its text.
            return reader.nextString();
        }

        @Override
        public void write(JsonWriter writer, String value) throws IOException {
            // A null field is written as "" rather than omitted or written as null.
            writer.value(value == null ? "" : value);
        }
    }
}
