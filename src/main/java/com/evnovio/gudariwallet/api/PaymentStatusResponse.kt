/*
 * Whether a payment is paid, plus optional details that default to null.
 */
package com.evnovio.gudariwallet.api

data class PaymentStatusResponse(
    val paid: Boolean,
    val details: PaymentDetails? = null
)
