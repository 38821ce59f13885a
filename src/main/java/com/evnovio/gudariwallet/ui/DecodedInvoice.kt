package com.evnovio.gudariwallet.ui

import com.evnovio.gudariwallet.api.RouteHintHop
import com.evnovio.gudariwallet.util.RouteHintRisk
import java.time.Instant

/**
 * routeHintAliases holds only the route-hint pubkeys whose alias has resolved; routeRisk is null
 * when the hints carry no risk.
 */
interface DecodedInvoice {
    val bolt11: String
    val paymentHash: String
    val amountSats: Long
    val memo: String
    val payee: String?
    val nodeAlias: String?
    val expiresAt: Instant
    val createdAt: Instant
    val routeHintAliases: Map<String, String>  // pubkey → resolved alias
    val allRouteHints: List<RouteHintHop>
    val routeRisk: RouteHintRisk?
}
