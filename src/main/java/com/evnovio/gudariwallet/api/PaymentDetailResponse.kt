/*
 * Pairs a paid flag with a PaymentRecord that may be null.
 */
package com.evnovio.gudariwallet.api

data class PaymentDetailResponse(
    val paid: Boolean,
    val details: PaymentRecord?
)
