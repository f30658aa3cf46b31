/*
 * Builds the lenient Gson type adapters that MGson uses for strings and numbers. Each read peeks
 * at the next token and picks a conversion. A reply that sends a number as a string, a boolean
 * where a number is expected or an object where a string is expected therefore still parses.
 * Values that cannot be converted are consumed and give null, which keeps the reader aligned for
 * the next field. Writing is left plain.
 */
package com.evvilio.icar.domain.http.lib_mgson;

import com.google.gson.JsonElement;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.bind.TypeAdapters;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.math.BigDecimal;

/**
 * Lenient adapters used by MGson: a value of an unexpected JSON type is converted where it can
 * be, or else read as null, instead of failing the whole reply.
 */
class GsonTools {

    /**
     * Reads the next value (an object where the caller expected something else) and returns it.
     */
    static JsonElement readObject(JsonReader in) throws IOException {
        // Reads the whole object or array, nested parts included, so the reader ends just past it.
        return TypeAdapters.JSON_ELEMENT.read(in);
    }

    /**
     * Strings: numbers and booleans are read as their text, an object or array as its JSON text.
     */
    static TypeAdapter<String> stringTypeAdapter() {
        return new TypeAdapter<String>() {
            @Override
            public void write(JsonWriter out, String value) throws IOException {
                // Written as is; a null string is written as JSON null.
                out.value(value);
            }

            @Override
            public String read(JsonReader in) throws IOException {
                JsonToken token = in.peek();
                switch (token) {
                    case NULL:
                        // The null must be consumed, or the reader would stay on it.
                        in.nextNull();
                        return null;
                    case BOOLEAN:
                        return Boolean.toString(in.nextBoolean());
                    case NUMBER:
                    case STRING:
                        // nextString also accepts a NUMBER token and returns its literal text, so
                        // 1.50 stays "1.50" rather than becoming "1.5".
                        return in.nextString();
                    default:
                        // Example: the object {"a":1} becomes the text {"a":1}.
                        return readObject(in).toString();
                }
            }
        };
    }

    /**
     * Numbers of one kind: type 0 int, 1 short, 2 long, 3 double, 4 float. A number held in a
     * string is parsed, true/false give 1/0; an empty or unparsable string, null, an object or an
     * array give null (a primitive field then keeps its default).
     */
    static TypeAdapter<Number> numberAdapter(final int type) {
        return new TypeAdapter<Number>() {
            @Override
            public void write(JsonWriter out, Number value) throws IOException {
                if (value == null) {
                    out.nullValue();
                } else {
                    out.value(value);
                }
            }

            @Override
            public Number read(JsonReader in) throws IOException {
                JsonToken token = in.peek();
                switch (token) {
                    case NULL:
                        in.nextNull();
                        return null;
                    case BOOLEAN:
                        // true gives 1 and false gives 0, converted to the requested kind.
                        return convert(in.nextBoolean() ? BigDecimal.ONE : BigDecimal.ZERO);
                    case NUMBER:
                    case STRING:
                        // Trimmed so that " 12 " still parses. BigDecimal also accepts forms such
                        // as "1e3", which becomes 1000.
                        String text = in.nextString().trim();
                        if (text.isEmpty()) {
                            return null;
                        }
                        try {
                            return convert(new BigDecimal(text));
                        } catch (NumberFormatException e) {
                            return null;
                        }
                    default:
                        // Skipping consumes the whole object or array, so the next field is read
                        // from the right place.
                        in.skipValue();
                        return null;
                }
            }

            // Narrowing follows BigDecimal: the fraction is dropped toward zero, and an
            // out-of-range value keeps only its low-order bits. For example, "12.7" as an int is
            // 12, and "3000000000" as an int is -1294967296.
            private Number convert(BigDecimal value) {
                switch (type) {
                    case 0:
                        return value.intValue();
                    case 1:
                        return value.shortValue();
                    case 2:
                        return value.longValue();
                    case 3:
                        return value.doubleValue();
                    // Type 4, and any other value, gives a float.
                    default:
                        return value.floatValue();
                }
            }
        };
    }
}
