/*
 * Pairs an optional balance, read from the wallet_balance key, with an optional payment.
 */
package com.evnovio.gudariwallet.api

import com.google.gson.annotations.SerializedName

data class WsPaymentMessage(
    @SerializedName("wallet_balance") val walletBalance: Long?,
    val payment: WsPayment?
)
