/*
 * Payment detail state is one of five cases: idle, loading, the full response on success, a
 * partial view built from a PaymentRecord, or an error message.
 */
package com.evnovio.gudariwallet.ui

import com.evnovio.gudariwallet.api.PaymentDetailResponse
import com.evnovio.gudariwallet.api.PaymentRecord

sealed interface DetailState {
    data object Idle : DetailState
    data object Loading : DetailState
    data class Success(val detail: PaymentDetailResponse) : DetailState
    /** Partial detail built from PaymentRecord. */
    data class Partial(val record: PaymentRecord) : DetailState
    data class Error(val message: String) : DetailState
}
