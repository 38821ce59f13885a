/*
 * Holds the JSON of an LNURL endpoint in one flat type. Pay fields (callback, sendable range,
 * metadata, comment length, Nostr), withdraw fields (k1, withdrawable range, balance check) and
 * status/reason error replies all parse into the same object, and whatever a given reply lacks is
 * left null.
 */
package com.evnovio.gudariwallet.api

import com.google.gson.annotations.SerializedName

/**
 * Amounts are Long so that millisatoshi values beyond the Int range still fit.
 */
data class LnurlScanResponse(
    val tag: String?,
    val callback: String? = null,
    @SerializedName("minSendable") val minSendable: Long? = null,
    @SerializedName("maxSendable") val maxSendable: Long? = null,
    val metadata: String? = null,
    @SerializedName("commentAllowed") val commentAllowed: Int? = null,
    @SerializedName("allowsNostr") val allowsNostr: Boolean? = null,
    @SerializedName("nostrPubkey") val nostrPubkey: String? = null,
    val bolt11: String? = null,
    @SerializedName("amount_msat") val amountMsat: Long? = null,
    val disposable: Boolean? = null,
    val k1: String? = null,
    @SerializedName("defaultDescription") val defaultDescription: String? = null,
    @SerializedName("minWithdrawable") val minWithdrawable: Long? = null,
    @SerializedName("maxWithdrawable") val maxWithdrawable: Long? = null,
    @SerializedName("balanceCheck") val balanceCheck: String? = null,
    @SerializedName("currentBalance") val currentBalance: Long? = null,
    val status: String? = null,
    val reason: String? = null
)
