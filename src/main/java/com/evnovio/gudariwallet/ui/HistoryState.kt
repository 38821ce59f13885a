/*
 * Represents payment history as loading, a loaded list with paging and refresh flags, or an error
 * message.
 */
package com.evnovio.gudariwallet.ui

import com.evnovio.gudariwallet.api.PaymentRecord

sealed interface HistoryState {
    data object Loading : HistoryState
    data class Success(
        val payments: List<PaymentRecord>,
        val canLoadMore: Boolean,
        val isRefreshing: Boolean = false,
    ) : HistoryState
    data class Error(val message: String) : HistoryState
}
