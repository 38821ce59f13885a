/*
 * Decoded details returned by decodeInvoice. Every field is nullable with a null default, so a key
 * missing from the JSON leaves that field null. routeHints is a list of routes, and each route is
 * a list of RouteHintHop.
 */
package com.evnovio.gudariwallet.api

import com.google.gson.annotations.SerializedName

data class DecodeInvoiceResponse(
    @SerializedName("payment_hash")
    val paymentHash: String? = null,
    @SerializedName("amount_msat")
    val amountMsat: Long? = null,
    @SerializedName("description")
    val description: String? = null,
    @SerializedName("payee")
    val payee: String? = null,
    @SerializedName("route_hints")
    val routeHints: List<List<RouteHintHop>>? = null
)
