/*
 * Balance state is one of three cases: loading, loaded sats with an optional fiat value and a
 * refresh flag, or an error that can keep stale sats.
 */
package com.evnovio.gudariwallet.ui

sealed interface BalanceState {
    data object Loading : BalanceState
    data class Success(
        val sats: Long,
        val isRefreshing: Boolean = false,
        val lastUpdated: Long = System.currentTimeMillis(),
        val fiatAmount: Double? = null,
        val fiatCurrency: String? = null,
    ) : BalanceState
    data class Error(val message: String, val staleSats: Long? = null) : BalanceState
}
