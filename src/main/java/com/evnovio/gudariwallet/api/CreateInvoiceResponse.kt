/*
 * Holds the reply from createInvoice. Gson maps the snake_case JSON keys onto these fields, and
 * expiry may be null.
 */
package com.evnovio.gudariwallet.api

import com.google.gson.annotations.SerializedName

data class CreateInvoiceResponse(
    @SerializedName("payment_hash")
    val paymentHash: String,
    @SerializedName("payment_request")
    val paymentRequest: String,
    @SerializedName("expiry")
    val expiry: String?
)
