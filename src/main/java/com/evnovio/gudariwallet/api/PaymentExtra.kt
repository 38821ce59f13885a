package com.evnovio.gudariwallet.api

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

/**
 * Extra information about the payment
 */
data class PaymentExtra(
    @SerializedName("tag")
    val tag: String?,
    
    @JsonAdapter(FlexibleStringAdapter::class)
    val comment: String?,
    

    @SerializedName("success_action")
    val successAction: SuccessAction?,
    
    @SerializedName("wallet_id")
    val walletId: String?,
    
    @SerializedName("destination")
    val destination: String?,
    
    @SerializedName("expires_at")
    val expiresAt: String?
)
