package com.evnovio.gudariwallet.ui.balance

/**
 * Payload for an incoming payment; memo is nullable, amount in sats. paymentHash tells which
 * invoice was paid.
 */
data class IncomingPaymentEvent(
    val amountSats: Long,
    val memo: String?,
    val paymentHash: String
)
