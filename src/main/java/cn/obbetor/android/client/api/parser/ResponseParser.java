/*
 * Wraps Gson's usual adapters for a fixed set of types, so a value whose JSON kind doesn't match
 * reads as null instead of failing the whole parse. The set is fixed at construction, and the Gson
 * is built on the first build call and shared afterwards.
 */
package cn.obbetor.android.client.api.parser;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Builds the Gson that a RequestHandle parses with: for each given type, a value of the wrong JSON
 * kind (the server's "" or [] in place of an object, "" in place of a list) reads as null.
 */
public class ResponseParser {
    private final Set<Type> types = new HashSet<>();
    private Gson gson;

    public ResponseParser(Type... types) {
        for (Type type : types) {
            // Stored in TypeToken's canonical form so that contains matches the types Gson hands
            // to the factory.
            this.types.add(TypeToken.get(type).getType());
        }
    }

    public synchronized Gson build() {
        if (gson == null) {
            gson = new GsonBuilder().registerTypeAdapterFactory(new TypeAdapterFactory() {
                @Override
                public <T> TypeAdapter<T> create(Gson g, TypeToken<T> token) {
                    // Other types get null, which makes Gson fall back to its usual adapter. A
                    // registered type that appears as a nested field is caught too.
                    if (!types.contains(token.getType())) {
                        return null;
                    }
                    // getDelegateAdapter skips this factory, so the wrapper doesn't call itself.
                    final TypeAdapter<T> delegate = g.getDelegateAdapter(this, token);
                    final JsonToken expected = Collection.class.isAssignableFrom(token.getRawType())
                            ? JsonToken.BEGIN_ARRAY : JsonToken.BEGIN_OBJECT;
                    return new TypeAdapter<T>() {
                        @Override
                        public void write(JsonWriter out, T value) throws IOException {
                            delegate.write(out, value);
                        }

                        @Override
                        public T read(JsonReader in) throws IOException {
                            // For a List type, the server's "" peeks as STRING rather than
                            // BEGIN_ARRAY, so it is skipped and null is returned. A JSON null is
                            // skipped the same way.
                            if (in.peek() != expected) {
                                in.skipValue();
                                return null;
                            }
                            return delegate.read(in);
                        }
                    };
                }
            }).create();
        }
        return gson;
    }
}
