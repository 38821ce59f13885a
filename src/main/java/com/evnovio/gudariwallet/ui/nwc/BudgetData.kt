/*
 * Holds one connection budget as mapped from the server, with amounts in millisatoshis.
 */
package com.evnovio.gudariwallet.ui.nwc

data class BudgetData(
    val id: Long,
    val pubkey: String,
    val budgetMsats: Long,
    val refreshWindow: Long,
    val createdAt: Long,
    val usedBudgetMsats: Long,
)
