/*
 * Splits a URI's query into a key-to-decoded-value map, for example BIP-21 payment parameters.
 */
package com.evnovio.gudariwallet.util

import android.net.Uri

/**
 * Parses query parameters from a BIP-21/URI string.
 * e.g. "bitcoin:bc1q...?amount=0.001&label=Deposit" → {amount=0.001, label=Deposit}
 */
object Bip21Parser {
    fun parseParams(raw: String): Map<String, String> {
        // A string without '?' is treated as a bare query, so "amount=1&label=x" still parses.
        val query = if (raw.contains('?')) raw.substringAfter('?') else raw
        if (query.isBlank()) return emptyMap()
        return query.split('&').mapNotNull { param ->
            val idx = param.indexOf('=')
            // Params with no '=' or an empty key are dropped. Only values are URL-decoded, and
            // toMap keeps the last value for a duplicate key.
            if (idx < 1) null else param.substring(0, idx) to Uri.decode(param.substring(idx + 1))
        }.toMap()
    }
}
