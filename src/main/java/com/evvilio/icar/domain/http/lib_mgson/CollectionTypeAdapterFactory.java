/*
 * Supplies Gson with a collection adapter that tolerates malformed input. Any JSON value that is
 * not an array is consumed and turned into an empty collection instead of an error. The factory
 * accepts only Collection types, resolves the element type and its adapter from the same Gson, and
 * pairs them with a constructor for the concrete collection class. The adapter then reads arrays
 * element by element and writes collections back as JSON arrays.
 */
package com.evvilio.icar.domain.http.lib_mgson;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.internal.ConstructorConstructor;
import com.google.gson.internal.ObjectConstructor;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Type;
import java.util.Collection;

/**
 * 集合类解析器
 */
class CollectionTypeAdapterFactory implements TypeAdapterFactory {
	private final ConstructorConstructor constructorConstructor;

	/**
	 * 这个构造函数主要是获得一个ObjectConstructor对象的实例，主要的作用就是用来构造一个对象
	 * @param constructorConstructor
	 */
	public CollectionTypeAdapterFactory(ConstructorConstructor constructorConstructor) {
		this.constructorConstructor = constructorConstructor;
	}

	/**
	 * 这个方法主要是构造一个TypeAdapter对象
	 * @param gson: Gson对象
	 * @param typeToken: 类型信息
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
		//得到Class类型每个属性类型信息
		Type type = typeToken.getType();
		//得到原始类型
		Class<? super T> rawType = typeToken.getRawType();
		// Returning null lets Gson try its other factories, so arrays and non-collection types are
		// left to them.
		if (typeToken.getType() instanceof GenericArrayType || typeToken.getType() instanceof Class<?> && ((Class<?>) typeToken.getType()).isArray()){
			return null;
		}else if (!Collection.class.isAssignableFrom(rawType)) {
			return null;
		}
		//获得集合元素类型
		Type elementType = $Gson$Types.getCollectionElementType(type, rawType);
		//得到集合元素的类型适配器
		TypeAdapter<?> elementTypeAdapter = gson.getAdapter(TypeToken.get(elementType));

		//得到一个ObjectConstructor对象，用来构造解析后的值对象
		ObjectConstructor<T> constructor = constructorConstructor.get(typeToken);
		//通过元素类型、元素的类型适配器、集合构造器构造一个新的适配器对象TypeAdapter并返回


		return new Adapter(gson,elementType, elementTypeAdapter, constructor);
	}


	private static final class Adapter<E> extends TypeAdapter<Collection<E>> {
		private final TypeAdapter<E> elementTypeAdapter;
		private final ObjectConstructor<? extends Collection<E>> constructor;
		/**
		 * 构造函数
		 * @param elementTypeAdapter: 产生那个集合元素的TypeAdapter对象
		 * @param constructor: 生产那个集合的ObjectConstructor
		 */
		public Adapter(Gson context, Type elementType,
					   TypeAdapter<E> elementTypeAdapter,
					   ObjectConstructor<? extends Collection<E>> constructor) {
			// Each element goes through TypeAdapterRuntimeTypeWrapper, which receives the declared
			// element type alongside the resolved adapter.
			this.elementTypeAdapter =
					new TypeAdapterRuntimeTypeWrapper<E>(context, elementTypeAdapter, elementType);
			this.constructor = constructor;
		}

		/**
		 * A JSON null yields an empty collection rather than null, so callers can iterate the
		 * result directly.
		 */
		public Collection<E> read(JsonReader in) throws IOException {
			// 非数组的值被跳过，返回空集合
			if (in.peek() == JsonToken.NULL) {
				in.nextNull();
				return constructor.construct();
			}
			if (in.peek() == JsonToken.BEGIN_OBJECT) {
				// The object is handed to GsonTools.readObject and its result is discarded; the
				// field still gets an empty collection.
				GsonTools.readObject(in);
				return constructor.construct();
			}
			if (in.peek() == JsonToken.NUMBER) {
				in.nextDouble();
				return constructor.construct();
			}
			if (in.peek() == JsonToken.STRING) {
				in.nextString();
				return constructor.construct();
			}
			if (in.peek() == JsonToken.NAME) {
				in.nextName();
				return constructor.construct();
			}
			if (in.peek() == JsonToken.BOOLEAN) {
				in.nextBoolean();
				return constructor.construct();
			}
			// The collection is created before beginArray, so an empty array [] also yields an
			// empty, non-null collection.
			Collection<E> collection = constructor.construct();
			in.beginArray();
			while (in.hasNext()) {

				E instance = elementTypeAdapter.read(in);

				// Elements are added in JSON order, and whatever the element adapter returns, null
				// included, is added as is.
				collection.add(instance);
			}
			in.endArray();
			return collection;

		}

		public void write(JsonWriter out, Collection<E> collection)
				throws IOException {
			// A null collection is written as JSON null, not as an empty array.
			if (collection == null) {
				out.nullValue();
				return;

			}
			out.beginArray();
			for (E element : collection) {
				elementTypeAdapter.write(out, element);

			}


			out.endArray();

		}
	}
}
