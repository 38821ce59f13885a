package com.evnovio.gudariwallet.util

import com.evnovio.gudariwallet.api.LnurlScanResponse
import org.json.JSONObject
import retrofit2.HttpException

/**
 * Extracts a human-friendly error message from an API [Throwable].
 *
 * For HTTP errors the error body is checked for a `detail` field, then a
 * `message` field; the first non-blank one is mapped to a friendly message.
 * Without either, a message derived from the HTTP status code is returned.
 * Non-HTTP errors return their own message, or [fallback] if there is none.
 */
fun parseApiError(e: Throwable, fallback: String = "An error occurred"): String {
    // Non-HTTP failures never get keyword mapping; their own message is shown as is.
    if (e !is HttpException) return e.message ?: fallback

    // The error body is read into a string once because an OkHttp response body can only be
    // consumed once; both lookups below parse this same string.
    val body = try { e.response()?.errorBody()?.string() } catch (_: Exception) { null }
    if (!body.isNullOrBlank()) {
        // detail is tried before message, so a body with both uses detail. A body that is not JSON
        // throws here, and the throw is ignored.
        try { JSONObject(body).optString("detail", "").takeIf { it.isNotBlank() }?.let { return friendlyMessage(it, e.code()) } } catch (_: Exception) {}
        try { JSONObject(body).optString("message", "").takeIf { it.isNotBlank() }?.let { return friendlyMessage(it, e.code()) } } catch (_: Exception) {}
    }

    return friendlyMessage(null, e.code())
}

/**
 * Returns a non-null error string if [raw] looks like an LNURL-pay
 * protocol error (status=ERROR, reason=...). Callers that parse the typed
 * [LnurlScanResponse] can check this before treating the response as valid.
 */
fun lnurlProtocolError(raw: LnurlScanResponse?): String? {
    // The status check ignores case, so "error" and "Error" both count. A null response or any
    // other status means no protocol error.
    if (raw?.status?.uppercase() != "ERROR") return null
    return raw.reason?.takeIf { it.isNotBlank() } ?: "LNURL server returned an error"
}

/**
 * Same as [lnurlProtocolError] but parses raw JSON. Use when you don't have a
 * typed model.
 */
fun lnurlProtocolErrorFromJson(body: String?): String? {
    // A null or blank body, a missing status field, or malformed JSON all give null, meaning no
    // error was detected.
    if (body.isNullOrBlank()) return null
    return try {
        val json = JSONObject(body)
        if (json.optString("status").uppercase() != "ERROR") return null
        json.optString("reason").takeIf { it.isNotBlank() } ?: "LNURL server returned an error"
    } catch (_: Exception) { null }
}

private fun friendlyMessage(detail: String?, httpCode: Int): String {
    // Try keyword matching on the detail string first, so a known-good match
    // never loses to the generic code-based fallback.
    if (detail != null) {
        // Order matters: "No route" is checked before "Failed to pay", so a detail containing both
        // maps to the no-route message. Status codes are consulted only when no keyword matched.
        return when {
            detail.contains("Insufficient balance", ignoreCase = true) -> "Insufficient balance"
            detail.contains("Invoice expired",      ignoreCase = true) -> "Invoice has expired"
            detail.contains("already paid",         ignoreCase = true) -> "This invoice has already been paid"
            detail.contains("Self-payment",         ignoreCase = true) -> "Cannot pay your own invoice"
            detail.contains("Failed to decode",     ignoreCase = true) -> "Invalid invoice — could not decode"
            detail.contains("No route",             ignoreCase = true) -> "No route found to destination"
            detail.contains("Failed to pay",        ignoreCase = true) -> "Payment failed — no route found"
            detail.contains("Unauthorized",         ignoreCase = true) -> "Wallet key is invalid — check settings"
            detail.contains("Rate limited",         ignoreCase = true) -> "Too many requests — please wait"
            httpCode == 401 -> "Wallet key is invalid — check settings"
            httpCode == 429 -> "Too many requests — please wait"
            httpCode >= 500 -> "Server error — please try again"
            else            -> detail  // unknown but server-provided — show it
        }
    }

    // No detail text — fall through to a neutral, code-derived message.
    return genericForCode(httpCode)
}

private fun genericForCode(httpCode: Int): String = when (httpCode) {
    400 -> "Invalid request"
    401 -> "Wallet key is invalid — check settings"
    404 -> "Not found"
    429 -> "Too many requests — please wait"
    in 500..599 -> "Server error — please try again"
    else -> "An error occurred"
}
