/*
 * Pairs a bolt11 invoice string with an out flag, sent together as one object.
 */
package com.evnovio.gudariwallet.api

data class PayInvoiceRequest(
    val out: Boolean,
    val bolt11: String
)
