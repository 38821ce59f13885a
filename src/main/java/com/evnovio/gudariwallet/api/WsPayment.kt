/*
 * Describes one payment read from JSON, with @SerializedName mapping snake_case keys such as
 * payment_hash and checking_id onto camelCase properties.
 */
package com.evnovio.gudariwallet.api

import com.google.gson.annotations.SerializedName

/**
 * Memo, bolt11, preimage and extra are nullable, so they may be absent; time stays unparsed text,
 * and amount and fee are whole Longs.
 */
data class WsPayment(
    @SerializedName("payment_hash") val paymentHash: String,
    @SerializedName("checking_id") val checkingId: String,
    @SerializedName("amount") val amount: Long,
    @SerializedName("fee") val fee: Long,
    @SerializedName("memo") val memo: String?,
    @SerializedName("time") val time: String,
    @SerializedName("status") val status: String,
    @SerializedName("bolt11") val bolt11: String?,
    @SerializedName("pending") val pending: Boolean,
    @SerializedName("preimage") val preimage: String?,
    @SerializedName("extra") val extra: PaymentExtra?
)
