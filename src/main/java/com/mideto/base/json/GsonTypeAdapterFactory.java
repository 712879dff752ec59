/*
 * Wraps every Gson type adapter so that a failed read gives null instead of an exception. Once the
 * factory is registered, Gson calls create for each type. The wrapper hands each read to the
 * adapter Gson would otherwise use. If that read throws, the wrapper consumes the value at the
 * reader's position and returns null. Writes pass straight through.
 */
package com.mideto.base.json;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * gosn解析异常则返回null
 */
public class GsonTypeAdapterFactory implements TypeAdapterFactory {

    @Override
    public <T> TypeAdapter<T> create(final Gson gson, final TypeToken<T> type) {
        // getDelegateAdapter skips this factory when it looks up the next adapter, so the wrapper
        // never ends up wrapping itself in an endless loop.
        final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
        return new TypeAdapter<T>() {
            // Consumes the rest of the current value so that reading can continue after a failure
            private void skipValue(JsonReader reader) throws IOException {
                // There is nothing to consume when the reader sits at the end of an array, object
                // or document.
                if (!reader.hasNext()) {
                    return;
                }
                JsonToken token = reader.peek();
                if (token == JsonToken.STRING) {
                    reader.nextString();
                } else if (token == JsonToken.BEGIN_ARRAY) {
                    reader.beginArray();
                    while (reader.hasNext()) {
                        skipValue(reader);
                    }
                    reader.endArray();
                } else if (token == JsonToken.BEGIN_OBJECT) {
                    reader.beginObject();
                    while (reader.hasNext()) {
                        skipValue(reader);
                    }
                    reader.endObject();
                } else if (token == JsonToken.END_ARRAY) {
                    reader.endArray();
                } else if (token == JsonToken.END_OBJECT) {
                    reader.endObject();
                } else if (token == JsonToken.NUMBER) {
                    // Numbers are read as their literal text, so a value such as 1e400 or a very
                    // long integer is consumed without a numeric conversion that could fail.
                    reader.nextString();
                } else if (token == JsonToken.BOOLEAN) {
                    reader.nextBoolean();
                } else if (token == JsonToken.NAME) {
                    // A property name is consumed together with the value after it, so each call
                    // inside an object loop advances one name/value pair.
                    reader.nextName();
                    skipValue(reader);
                } else if (token == JsonToken.NULL) {
                    reader.nextNull();
                }
            }

            @Override
            public void write(JsonWriter out, T value) throws IOException {
                delegate.write(out, value);
            }

            @Override
            public T read(JsonReader in) throws IOException {
                try {
                    return delegate.read(in);
                } catch (Throwable t) {
                    // Catching Throwable turns errors from the delegate into null as well. Nested
                    // field types get wrapped adapters too, so a field whose value does not match
                    // its type can become null while the enclosing object is still built.
                    skipValue(in);
                    return null;
                }
            }
        };
    }
}
