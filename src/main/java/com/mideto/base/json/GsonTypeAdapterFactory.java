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
        final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
        return new TypeAdapter<T>() {
            // Consumes the rest of the current value so that reading can continue after a failure
            private void skipValue(JsonReader reader) throws IOException {
                if (!reader.q()) {
                    return;
                }
                JsonToken token = reader.I();
                if (token == JsonToken.STRING) {
                    reader.G();
                } else if (token == JsonToken.BEGIN_ARRAY) {
                    reader.a();
                    skipValue(reader);
                    reader.j();
                } else if (token == JsonToken.BEGIN_OBJECT) {
                    reader.c();
                    skipValue(reader);
                    reader.l();
                } else if (token == JsonToken.END_ARRAY) {
                    reader.j();
                } else if (token == JsonToken.END_OBJECT) {
                    reader.l();
                } else if (token == JsonToken.NUMBER) {
                    reader.G();
                } else if (token == JsonToken.BOOLEAN) {
                    reader.v();
                } else if (token == JsonToken.NAME) {
                    reader.C();
                    skipValue(reader);
                } else if (token == JsonToken.NULL) {
                    reader.E();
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
                    skipValue(in);
                    return null;
                }
            }
        };
    }
}
