/*
 * Holds an invoice's bolt11 string and payment hash, with expiry optional text.
 */
package com.evnovio.gudariwallet.data

data class CreatedInvoice(
    val bolt11: String,
    val paymentHash: String,
    val expiry: String?
)
