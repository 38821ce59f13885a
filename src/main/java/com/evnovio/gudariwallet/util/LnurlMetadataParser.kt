package com.evnovio.gudariwallet.util

import com.google.gson.JsonParser
import java.net.URI

/**
 * Reads the parts of an LNURL-pay reply that the confirm views show.
 */
object LnurlMetadataParser {

    /**
     * [metadata] is the LUD-06 JSON text: an array of `[mime, content]` pairs. Returns the
     * content of the `text/plain` entry, or "" when there is none or the text is not such an
     * array.
     */
    fun parseDescription(metadata: String?): String {
        if (metadata.isNullOrBlank()) return ""
        return runCatching {
            JsonParser.parseString(metadata).asJsonArray
                .mapNotNull { entry -> entry.takeIf { it.isJsonArray }?.asJsonArray }
                .firstOrNull { pair -> pair.size() >= 2 && pair[0].isJsonPrimitive && pair[0].asString == "text/plain" }
                ?.get(1)?.asString
        }.getOrNull() ?: ""
    }

    /**
     * Returns the host of [url] (no scheme, port or path), or "" when it has none.
     */
    fun extractDomain(url: String?): String {
        if (url.isNullOrBlank()) return ""
        return runCatching { URI(url.trim()).host }.getOrNull() ?: ""
    }
}
