/*
 * Wraps an element adapter together with the Gson instance and the declared element type. Having
 * the Gson instance lets writing look up an adapter by runtime class when the declared type cannot
 * guide it.
 */
package com.evvilio.icar.domain.http.lib_mgson;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

/**
 * Reads with the element adapter. Writes with it too, unless the declared element type says
 * nothing (Object or a type variable): then the adapter of the value's own class is used.
 */
final class TypeAdapterRuntimeTypeWrapper<T> extends TypeAdapter<T> {
    private final Gson context;
    private final TypeAdapter<T> delegate;
    private final Type type;

    TypeAdapterRuntimeTypeWrapper(Gson context, TypeAdapter<T> delegate, Type type) {
        this.context = context;
        this.delegate = delegate;
        this.type = type;
    }

    @Override
    public T read(JsonReader in) throws IOException {
        // A JSON value carries no runtime class, so the declared adapter always decides how to
        // read.
        return delegate.read(in);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void write(JsonWriter out, T value) throws IOException {
        // Example: a List<Object> holding a model object writes that object's fields through the
        // object's own adapter. A null value always goes to the delegate.
        if (value != null && (type == Object.class || type instanceof TypeVariable<?>)) {
            TypeAdapter<T> runtimeAdapter = (TypeAdapter<T>) context.getAdapter(TypeToken.get(value.getClass()));
            runtimeAdapter.write(out, value);
        } else {
            delegate.write(out, value);
        }
    }
}
