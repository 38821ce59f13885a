package com.evnovio.gudariwallet.ui.balance

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.evnovio.gudariwallet.data.BalancePrefsStore
import com.evnovio.gudariwallet.data.WalletRepository
import com.evnovio.gudariwallet.service.WalletNotificationService
import com.evnovio.gudariwallet.ui.BalanceState

import com.evnovio.gudariwallet.util.WalletConstants
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

import timber.log.Timber

private const val TAG = "BalanceViewModel"

/**
 * Responsible for balance orchestration: loading, caching, refreshing, and WS delta fallback.
 *
 * BALANCE LOAD STRATEGY:
 *
 * On init, loadBalanceWithCache() checks if a fresh balance (younger than one hour) exists in
 * persistent storage. If found, shows it immediately (cache hit). If missing or stale,
 * shows Loading and fetches from network (cache miss / stale).
 *
 * refreshBalance() fetches from the network in the background. When it succeeds, the balance
 * is updated and persisted. When it fails, any previously known value (from in-memory state
 * or persistent storage) is used as a graceful fallback — the error carries that fallback.
 *
 * MANUAL REFRESH:
 *
 * External callers can trigger refresh via refreshBalance(). If a balance is already shown,
 * it is marked with isRefreshing = true before the network fetch is launched in a new coroutine.
 *
 * WS PAYMENT FALLBACK:
 *
 * If the WS payment event carries a walletBalance, it is applied directly. If not,
 * the balance is adjusted by delta (+ for received, – for sent).
 */
class BalanceViewModel(
    private val repo: WalletRepository,
    private val balancePrefs: BalancePrefsStore,
) : ViewModel() {

    // ── Public state ──────────────────────────────────────────────────────

    private val _balanceState = MutableStateFlow<BalanceState>(BalanceState.Loading)
    val balanceState: StateFlow<BalanceState> = _balanceState

    /** Emits the new absolute sats value after each balance update. */
    private val _balanceRefreshed = MutableSharedFlow<Long>(extraBufferCapacity = 1)

    /**
     * With a buffer of one, tryEmit never suspends; an event is dropped when no collector is
     * present or the buffer is still full.
     */
    private val _incomingPayment = MutableSharedFlow<IncomingPaymentEvent>(extraBufferCapacity = 1)
    val incomingPayment: SharedFlow<IncomingPaymentEvent> = _incomingPayment

    // ── Callback for post-refresh events ──────────────────────────────────

    /**
     * Called after each balance update.
     */
    var onBalanceRefreshed: (() -> Unit)? = null

    // ── Init ──────────────────────────────────────────────────────────────

    init {
        loadBalanceWithCache()
        observePaymentEvents()
    }

    // ── Cache helpers ─────────────────────────────────────────────────────

    private fun loadBalanceWithCache() {
        viewModelScope.launch {
            // A negative saved value means no balance was persisted, so it counts as a miss
            // whatever its age.
            val cachedSats   = balancePrefs.getSavedBalanceSats()
            val cachedAt     = balancePrefs.getBalanceSavedAt()
            val age          = System.currentTimeMillis() - cachedAt

            // Cached balance is considered fresh for one hour
            if (cachedSats >= 0 && age < WalletConstants.BALANCE_CACHE_TTL_MS) {
                Timber.d("BALANCE [CACHE HIT ] $cachedSats sats (age ${age / 1000}s) — skipping network fetch")
                _balanceState.value = BalanceState.Success(
                    sats        = cachedSats,
                    isRefreshing = false,
                    lastUpdated = cachedAt,
                )
            } else {
                if (cachedSats >= 0) {
                    Timber.d("BALANCE [CACHE STALE] $cachedSats sats, age ${age / 1000}s > TTL — cold load")
                } else {
                    Timber.d("BALANCE [CACHE MISS ] No persisted balance — cold load")
                }
                _balanceState.value = BalanceState.Loading
                // State is Loading here, so refreshBalance skips the isRefreshing mark and logs
                // the result as a cold load.
                refreshBalance()
            }
        }
    }

    fun refreshBalance() {
        val current = _balanceState.value
        // Only a settled Success is marked; Loading and Error are left unchanged while the fetch
        // runs, and every call still launches its own fetch.
        if (current is BalanceState.Success && !current.isRefreshing) {
            Timber.d("BALANCE [REFRESH   ] Manual refresh triggered (current: ${current.sats} sats)")
            _balanceState.value = current.copy(isRefreshing = true)
        }
        viewModelScope.launch {
            runCatching { repo.getBalance() }
                .onSuccess { balance ->
                    val sats         = balance.sats
                    // Read before the state is overwritten below; used only for the log line.
                    val previousSats = (_balanceState.value as? BalanceState.Success)?.sats
                    when {
                        previousSats == null -> Timber.d("BALANCE [NETWORK   ] $sats sats — cold load complete")
                        previousSats == sats -> Timber.d("BALANCE [NETWORK   ] $sats sats — matches cache, no change")
                        else -> {
                            val diff = sats - previousSats
                            Timber.d("BALANCE [NETWORK   ] $sats sats — was $previousSats sats (diff $diff)")
                        }
                    }
                    // Built fresh, so fiat fields from an earlier applyFiat are not carried over
                    // and must be applied again.
                    _balanceState.value = BalanceState.Success(
                        sats         = sats,
                        isRefreshing = false,
                        lastUpdated  = System.currentTimeMillis(),
                    )
                    persistBalance(sats)
                    _balanceRefreshed.tryEmit(sats)
                    // viewModelScope runs on the main dispatcher, so the callback is invoked on
                    // the main thread.
                    onBalanceRefreshed?.invoke()
                }
                .onFailure { e ->
                    Timber.w("BALANCE [NET ERROR ] ${e.message}")
                    // Prefers the in-memory Success value, then the persisted one; a negative
                    // persisted value means none, giving null.
                    val fallbackSats = (_balanceState.value as? BalanceState.Success)?.sats
                        ?: balancePrefs.getSavedBalanceSats().takeIf { it >= 0 }
                    if (fallbackSats != null) {
                        Timber.w("BALANCE [NET ERROR ] Falling back to stale value: $fallbackSats sats")
                    } else {
                        Timber.w("BALANCE [NET ERROR ] No stale value available — showing error state")
                    }
                    // Replaces any Success even when a fallback exists, so isRefreshing is cleared
                    // and applyFiat is ignored until the next success.
                    _balanceState.value = BalanceState.Error(
                        message = e.message ?: "Failed to load balance",
                        staleSats = fallbackSats,
                    )
                }
        }
    }

    private suspend fun persistBalance(sats: Long) {
        balancePrefs.persistBalance(sats)
    }

    // ── WS payment events ─────────────────────────────────────────────────

    private fun observePaymentEvents() {
        viewModelScope.launch {
            WalletNotificationService.paymentEvents.collect { event ->
                Timber.d("BALANCE [WS EVENT  ] ${if (event.isOutgoing) "SENT" else "RECEIVED"} ${event.amountSats} sats")
                val newSats = when {
                    // A balance reported by the server takes precedence over the local delta.
                    event.walletBalance != null -> {
                        Timber.d("BALANCE [WS BALANCE] ${event.walletBalance} sats (from server)")
                        event.walletBalance
                    }
                    (_balanceState.value as? BalanceState.Success) != null -> {
                        val current = (_balanceState.value as BalanceState.Success).sats
                        val delta   = if (event.isOutgoing) -event.amountSats else event.amountSats
                        // Clamps at zero so an outgoing amount larger than the known balance
                        // cannot go negative: 100 sats minus a 150 sats send gives 0, not -50.
                        val result  = maxOf(0L, current + delta)
                        Timber.d("BALANCE [WS DELTA  ] $current ${if (delta >= 0) "+" else ""}$delta = $result sats (optimistic fallback)")
                        result
                    }
                    else -> null
                }
                if (newSats != null) {
                    val now = System.currentTimeMillis()
                    _balanceState.value = BalanceState.Success(
                        sats         = newSats,
                        isRefreshing = false,
                        lastUpdated  = now,
                    )
                    persistBalance(newSats)
                    _balanceRefreshed.tryEmit(newSats)
                    // Notify the listener about the refresh
                    onBalanceRefreshed?.invoke()
                }
                // The incoming notice is emitted whether or not the balance could be updated.
                if (!event.isOutgoing) {
                    _incomingPayment.tryEmit(
                        IncomingPaymentEvent(
                            amountSats = event.amountSats,
                            memo       = event.memo,
                            paymentHash = event.paymentHash,
                        )
                    )
                }
            }
        }
    }

    // ── Fiat application ──────────────────────────────────────────────────

    /**
     * Applies the fiat amount to the current balance state.
     */
    fun applyFiat(fiatAmount: Double?, fiatCurrency: String?) {
        // Fiat values are only attached to Success; in Loading or Error they are discarded.
        val current = _balanceState.value as? BalanceState.Success ?: return
        _balanceState.value = current.copy(
            fiatAmount   = fiatAmount,
            fiatCurrency = fiatCurrency,
        )
    }
}
