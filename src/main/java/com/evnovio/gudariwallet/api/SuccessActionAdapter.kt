/*
 * Lets Gson read a success action that may arrive as null, a plain string or an object, and always
 * writes it back as an object. read chooses a branch by peeking at the next token and consumes
 * that whole value in every case, so the enclosing parse keeps its place. Input that cannot be
 * used yields null rather than an error.
 */
package com.evnovio.gudariwallet.api

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

class SuccessActionAdapter : TypeAdapter<SuccessAction?>() {
    override fun write(out: JsonWriter, value: SuccessAction?) {
        if (value == null) {
            out.nullValue()
            return
        }
        out.beginObject()
        // Null fields go through value(String?), which writes a JSON null for that key.
        out.name("tag").value(value.tag)
        out.name("message").value(value.message)
        out.name("url").value(value.url)
        out.name("description").value(value.description)
        out.endObject()
    }

    override fun read(reader: JsonReader): SuccessAction? {
        return when (reader.peek()) {
            JsonToken.NULL -> {
                reader.nextNull()
                null
            }
            JsonToken.STRING -> {
                val text = reader.nextString()
                // A bare string becomes a message-tagged action, e.g. "Thanks" gives tag message
                // and message Thanks. An empty or whitespace-only string gives null.
                if (text.isNullOrBlank()) null else SuccessAction(
                    tag = "message",
                    message = text,
                    url = null,
                    description = null
                )
            }
            JsonToken.BEGIN_OBJECT -> {
                reader.beginObject()
                var tag: String? = null
                var message: String? = null
                var url: String? = null
                var description: String? = null
                // Unknown keys are skipped so the reader stays in step. A JSON null for a known
                // key reads as null.
                while (reader.hasNext()) {
                    when (reader.nextName()) {
                        "tag" -> tag = reader.nextStringOrNull()
                        "message" -> message = reader.nextStringOrNull()
                        "url" -> url = reader.nextStringOrNull()
                        "description" -> description = reader.nextStringOrNull()
                        else -> reader.skipValue()
                    }
                }
                reader.endObject()
                // Keys missing from the object stay null, and a repeated key keeps its last value.
                SuccessAction(tag = tag, message = message, url = url, description = description)
            }
            else -> {
                // Numbers, booleans and arrays are skipped whole and read as null.
                reader.skipValue()
                null
            }
        }
    }

    /**
     * Consumes a JSON null and returns null; any other value is read with nextString.
     */
    private fun JsonReader.nextStringOrNull(): String? =
        if (peek() == JsonToken.NULL) { nextNull(); null } else nextString()
}
