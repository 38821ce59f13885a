/*
 * Holds the same two fields as PayInvoiceResponse, mapped from the payment_hash and checking_id
 * JSON keys.
 */
package com.evnovio.gudariwallet.api

import com.google.gson.annotations.SerializedName

data class PayLnurlResponse(
    @SerializedName("payment_hash")
    val paymentHash: String,
    
    @SerializedName("checking_id")
    val checkingId: String
)
