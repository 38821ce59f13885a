package com.evnovio.gudariwallet.ui.balance

/**
 * Payload for an incoming payment; memo is nullable, amount in sats.
 */
data class IncomingPaymentEvent(
    val amountSats: Long,
    val memo: String?
)
