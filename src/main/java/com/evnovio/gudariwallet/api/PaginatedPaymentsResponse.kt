package com.evnovio.gudariwallet.api

import com.google.gson.annotations.SerializedName

/**
 * Paginated response for payments
 */
data class PaginatedPaymentsResponse(
    @SerializedName("data")
    val data: List<PaymentRecord>,
    
    @SerializedName("total")
    val total: Int
)
