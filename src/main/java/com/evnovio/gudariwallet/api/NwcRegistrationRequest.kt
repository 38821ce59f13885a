/*
 * Registration payload of permissions, description and expiry; budgets default to empty.
 */
package com.evnovio.gudariwallet.api

data class NwcRegistrationRequest(
    val permissions: List<String>,
    val description: String,
    val expires_at: Long,
    val budgets: List<NwcNewBudget> = emptyList()
)
