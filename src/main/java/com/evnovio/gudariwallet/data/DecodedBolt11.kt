/*
 * Holds a decoded bolt11 invoice's amount in sats, memo, payee, payment hash and Instant
 * timestamps.
 */
package com.evnovio.gudariwallet.data

import com.evnovio.gudariwallet.api.RouteHintHop
import java.time.Instant

/**
 * routeHints defaults to empty and fallbackAddress to null, so callers may omit them.
 */
data class DecodedBolt11(
    val amountSats: Long,
    val memo: String,
    val payee: String?,
    val routeHints: List<RouteHintHop> = emptyList(),
    val paymentHash: String,
    val createdAt: Instant,
    val expiresAt: Instant,
    val fallbackAddress: String? = null
)
