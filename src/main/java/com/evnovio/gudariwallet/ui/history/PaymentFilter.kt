package com.evnovio.gudariwallet.ui.history

/** Filter criteria for the payment history list. */
data class PaymentFilter(
    val searchQuery: String = "",
    val direction: DirectionFilter = DirectionFilter.ALL,
    val statuses: Set<StatusFilter> = emptySet(),
    val types: Set<String> = emptySet(),
    val minAmountSat: Long? = null,
    val maxAmountSat: Long? = null,
    val minCreatedAt: Long? = null,
    val maxCreatedAt: Long? = null,
    val datePreset: DatePreset? = null
)
