/*
 * Spending budget tied to a pubkey; used_budget_msats defaults to zero.
 */
package com.evnovio.gudariwallet.api

data class NwcBudget(
    val id: Int,
    val pubkey: String,
    val budget_msats: Long,
    val refresh_window: Int,
    val created_at: Long,
    val used_budget_msats: Long = 0
)
