/*
 * Lets Gson read a field that may arrive either as a plain JSON value or as an array of strings,
 * joining the array into one String. Writing always emits a single string or null.
 */
package com.evnovio.gudariwallet.api

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

class FlexibleStringAdapter : TypeAdapter<String?>() {
    override fun write(out: JsonWriter, value: String?) {
        if (value == null) {
            out.nullValue()
        } else {
            out.value(value)
        }
    }

    override fun read(reader: JsonReader): String? {
        // Any other token goes to nextString, which accepts strings and numbers but throws on
        // objects or booleans.
        return when (reader.peek()) {
            JsonToken.NULL -> { reader.nextNull(); null }
            JsonToken.BEGIN_ARRAY -> {
                val parts = ArrayList<String>()
                reader.beginArray()
                while (reader.hasNext()) {
                    // Handle arrays that potentially contain nulls
                    if (reader.peek() == JsonToken.NULL) {
                        reader.nextNull()
                        continue
                    }
                    parts.add(reader.nextString())
                }
                reader.endArray()
                // Nulls were skipped above, so ["a", null, "b"] gives "a, b", and an empty or
                // all-null array gives null.
                parts.joinToString(", ").takeIf { it.isNotEmpty() }
            }
            else -> reader.nextString()
        }
    }
}
