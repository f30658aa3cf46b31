/*
 * Gson factory that serves only the app's own model classes and declines everything else. The
 * field-by-field conversion of those classes is handed to Gson's reflective factory.
 */
package com.evvilio.icar.domain.http.lib_mgson;

import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.ConstructorConstructor;
import com.google.gson.internal.Excluder;
import com.google.gson.internal.bind.JsonAdapterAnnotationTypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

/**
 * Field-by-field adapter for the app's own classes, built on Gson's reflective factory. Arrays,
 * enums, JSON trees and platform classes (collections, maps, dates...) are left to their own
 * factories, since MGson registers this one ahead of them.
 */
final class ReflectiveTypeAdapterFactory implements TypeAdapterFactory {
    private final TypeAdapterFactory delegate;

    ReflectiveTypeAdapterFactory(ConstructorConstructor constructorConstructor,
                                 FieldNamingStrategy fieldNamingPolicy, Excluder excluder) {
        // The annotation factory lets a field marked with @JsonAdapter use the adapter it names.
        delegate = new com.google.gson.internal.bind.ReflectiveTypeAdapterFactory(
                constructorConstructor, fieldNamingPolicy, excluder,
                new JsonAdapterAnnotationTypeAdapterFactory(constructorConstructor));
    }

    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        Class<? super T> raw = type.getRawType();
        String name = raw.getName();
        // Example: java.util.ArrayList, any enum and int[] are declined, while a model class in
        // the app's own package goes to the delegate.
        if (raw.isArray() || raw.isEnum() || raw.isPrimitive()
                || JsonElement.class.isAssignableFrom(raw)
                || name.startsWith("java.") || name.startsWith("javax.")
                || name.startsWith("android.") || name.startsWith("kotlin.")) {
            // Returning null makes Gson ask the next registered factory.
            return null;
        }
        return delegate.create(gson, type);
    }
}
