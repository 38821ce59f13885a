/*
 * Carries a withdraw callback's status, with a reason that defaults to null.
 */
package com.evnovio.gudariwallet.api

data class WithdrawCallbackResponse(
    val status: String,
    val reason: String? = null
)
