/*
 * created_at defaults to the current time in whole seconds, milliseconds divided by 1000.
 */
package com.evnovio.gudariwallet.api

data class NwcNewBudget(
    val budget_msats: Long,
    val refresh_window: Int,
    val created_at: Long = System.currentTimeMillis() / 1000
)
