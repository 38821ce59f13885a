/*
 * Maps the JSON keys payment_hash and checking_id onto camel-case String properties through Gson's
 * SerializedName.
 */
package com.evnovio.gudariwallet.api

import com.google.gson.annotations.SerializedName

data class PayInvoiceResponse(
    @SerializedName("payment_hash")
    val paymentHash: String,
    
    @SerializedName("checking_id")
    val checkingId: String
)
