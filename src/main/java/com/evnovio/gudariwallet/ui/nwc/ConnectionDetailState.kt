/*
 * Models the connection detail screen as loading, a loaded connection with its budgets, or an
 * error message.
 */
package com.evnovio.gudariwallet.ui.nwc

sealed interface ConnectionDetailState {
    data object Loading : ConnectionDetailState
    data class Success(
        val connection: ConnectionData,
        val budgets: List<BudgetData>,
    ) : ConnectionDetailState
    data class Error(val message: String) : ConnectionDetailState
}
