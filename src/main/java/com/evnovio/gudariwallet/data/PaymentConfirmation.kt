/*
 * Wraps one payment hash; equality and hashing follow that string.
 */
package com.evnovio.gudariwallet.data

data class PaymentConfirmation(
    val paymentHash: String
)
