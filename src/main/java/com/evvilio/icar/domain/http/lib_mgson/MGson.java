/*
 * Builds a Gson whose String, numeric, object and collection handling comes from this package's
 * lenient adapters. It reads GsonBuilder's private instanceCreators map by reflection, so the
 * custom constructor helpers share the builder's registered instance creators. It then registers
 * the custom factories and creates the Gson. Factories registered on a builder are consulted
 * before Gson's built-in ones, which is how these replace the defaults.
 */
package com.evvilio.icar.domain.http.lib_mgson;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;
import com.google.gson.internal.ConstructorConstructor;
import com.google.gson.internal.Excluder;
import com.google.gson.internal.bind.TypeAdapters;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.Map;

public class MGson {

    /**
     * Each call returns a new Gson, and both ConstructorConstructor instances wrap the same
     * instanceCreators map taken from this builder. The int, short, long, double and float
     * adapters each get a distinct argument from 0 to 4 for GsonTools.numberAdapter.
     */
    public static Gson newGson() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        Field builderInsCreatorsField;
        Class c = gsonBuilder.getClass();
        // If any step throws, the trace is printed and the builder is still used, holding only the
        // factories registered before the failure; if the instanceCreators field is missing, the
        // result is a plain Gson.
        try {
            //获取GsonBuilder实例的instanceCreators变量
            builderInsCreatorsField = c.getDeclaredField("instanceCreators");
            //将此实例的instanceCreators变量置为可访问，默认为不可访问状态
            builderInsCreatorsField.setAccessible(true);
            //获得此实例的instanceCreators变量
            Map<Type, InstanceCreator<?>> instanceCreators =
                    (Map<Type, InstanceCreator<?>>) builderInsCreatorsField.get(gsonBuilder);
            //注册String适配器工厂
            gsonBuilder.registerTypeAdapterFactory(
                    TypeAdapters.newFactory(String.class, GsonTools.stringTypeAdapter()));
            //注册int型的适配器
            gsonBuilder.registerTypeAdapterFactory(
                    TypeAdapters.newFactory(int.class, Integer.class,
                            GsonTools.numberAdapter(0)));
            //注册short型的适配器
            gsonBuilder.registerTypeAdapterFactory(
                    TypeAdapters.newFactory(short.class, Short.class,
                            GsonTools.numberAdapter(1)));
            //注册long型的适配器
            gsonBuilder.registerTypeAdapterFactory(
                    TypeAdapters.newFactory(long.class, Long.class,
                            GsonTools.numberAdapter(2)));
            //注册double型的适配器
            gsonBuilder.registerTypeAdapterFactory(
                    TypeAdapters.newFactory(double.class, Double.class,
                            GsonTools.numberAdapter(3)));
            //注册float型的适配器
            gsonBuilder.registerTypeAdapterFactory(
                    TypeAdapters.newFactory(float.class, Float.class,
                            GsonTools.numberAdapter(4)));
            //注册反射TypeAdapter工厂
            gsonBuilder.registerTypeAdapterFactory(
                    new ReflectiveTypeAdapterFactory(
                            new ConstructorConstructor(instanceCreators),
                            FieldNamingPolicy.IDENTITY,
                            Excluder.DEFAULT));
            //注册集合类型适配器工厂
            gsonBuilder.registerTypeAdapterFactory(new CollectionTypeAdapterFactory(new ConstructorConstructor(instanceCreators)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        //返回Gson实例
        return gsonBuilder.create();
    }
}
