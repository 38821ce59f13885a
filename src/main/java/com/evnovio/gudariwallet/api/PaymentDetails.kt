/*
 * Holds amount, fee and memo, each nullable, so a missing value stays distinct from zero.
 */
package com.evnovio.gudariwallet.api

data class PaymentDetails(
    val amount: Long?,
    val fee: Long?,
    val memo: String?
)
