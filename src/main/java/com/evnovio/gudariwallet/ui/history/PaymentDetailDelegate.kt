package com.evnovio.gudariwallet.ui.history

import com.evnovio.gudariwallet.api.PaymentRecord
import com.evnovio.gudariwallet.data.PaymentCacheRepository
import com.evnovio.gudariwallet.data.WalletRepository
import com.evnovio.gudariwallet.ui.DetailState
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import timber.log.Timber

private const val TAG = "PaymentDetailDelegate"

/**
 * Manages payment detail loading lifecycle.
 *
 * Two-phase flow:
 * 1. **Partial** — instant from the caller's [PaymentRecord] when no full
 *    detail is in the in-memory cache.
 * 2. **Success** — Room/network full detail, replacing whatever it showed.
 */
class PaymentDetailDelegate(
    private val repo: WalletRepository,
    private val paymentCache: PaymentCacheRepository,
    private val scope: CoroutineScope,
) {

    /**
     * Starts Idle, and clear() returns it to Idle.
     */
    private val _state = MutableStateFlow<DetailState>(DetailState.Idle)
    val state: StateFlow<DetailState> = _state

    /** The running load; a newer load or clear() cancels it, so its late result is dropped. */
    private var loadJob: Job? = null

    /**
     * Load a payment detail.
     * Tries: in-memory cache -> Room full-detail cache -> network, writing the
     * fetched detail back into the cache.
     *
     * @param record Optional fallback record to show as partial immediately.
     */
    fun load(checkingId: String, record: PaymentRecord? = null) {
        loadJob?.cancel()
        // A hit here sets Success synchronously and launches no coroutine.
        val cached = paymentCache.getCachedDetail(checkingId)
        if (cached != null) {
            Timber.d("DETAIL [HIT] $checkingId — instant from cache")
            _state.value = DetailState.Success(cached)
            return
        }

        // Shows content at once while the full detail loads in the background.
        if (record != null) {
            Timber.d("DETAIL [PAR] $checkingId — partial from PaymentRecord")
            _state.value = DetailState.Partial(record)
        } else {
            Timber.d("DETAIL [LOD] $checkingId — no record, showing spinner")
            _state.value = DetailState.Loading
        }

        loadJob = scope.launch {
            // Room full-detail cache first, then the network.
            val fromDb = paymentCache.getDetailFromDb(checkingId)
            if (fromDb != null) {
                // Copies the Room result into the in-memory cache, so the next load for this id is
                // answered synchronously.
                paymentCache.saveDetail(checkingId, fromDb)
                _state.value = DetailState.Success(fromDb)
                Timber.d("DETAIL [DB] $checkingId — served from Room")
                return@launch
            }
            // A thrown exception becomes a failure result here instead of escaping the coroutine.
            runCatching { repo.getPaymentDetail(checkingId) }
                .onSuccess { detail ->
                    Timber.d("DETAIL [NET] $checkingId — fetched from network")
                    paymentCache.saveDetail(checkingId, detail)
                    _state.value = DetailState.Success(detail)
                }
                .onFailure { e ->
                    if (e is CancellationException) throw e
                    Timber.w("DETAIL [ERR] $checkingId — ${e.message}")
                    // Keep an already-shown partial instead of replacing it with an error.
                    if (_state.value !is DetailState.Partial) {
                        // Falls back to a fixed message when the exception has no message.
                        _state.value = DetailState.Error(e.message ?: "Failed to load payment")
                    }
                }
        }
    }

    /** Reset delegate to idle (call when leaving the detail screen). */
    fun clear() {
        loadJob?.cancel()
        _state.value = DetailState.Idle
    }
}
