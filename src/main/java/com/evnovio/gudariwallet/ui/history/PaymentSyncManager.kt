package com.evnovio.gudariwallet.ui.history

import com.evnovio.gudariwallet.api.PaymentRecord
import com.evnovio.gudariwallet.data.PaymentCacheRepository
import com.evnovio.gudariwallet.data.WalletRepository
import com.evnovio.gudariwallet.ui.HistoryState
import com.evnovio.gudariwallet.util.WalletConstants
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Manages Room-first, sync-in-background payment loading.
 *
 * Strategy:
 *  1.  **init()**          — serve Room rows instantly, then kick off [syncNewPayments].
 *  2.  **refresh()**       — resets the offset and re-runs [syncNewPayments].
 *  3.  **loadMore()**      — scroll pagination: Room first, then network if Room is exhausted.
 *  4.  **updateEnrichedPayment()** — propagates resolved pubkey/alias into the live state list.
 *  5.  **primePayment()**  — injects the just-paid invoice optimistically.
 *
 * @param onNewPayments        Invoked after every state mutation so the caller can clear filter caches.
 */
class PaymentSyncManager(
    private val repo: WalletRepository,
    private val paymentCache: PaymentCacheRepository,
    private val scope: CoroutineScope,
    private val onNewPayments: (List<PaymentRecord>) -> Unit
) {
    private val TAG = "PaymentSyncManager"

    val mutableState = MutableStateFlow<HistoryState>(HistoryState.Loading)
    val state: StateFlow<HistoryState> = mutableState

    /** Deep-paging offset — tracks how many rows we've served to the UI. */
    var currentOffset: Int = 0
        private set

    private var loadJob: Job? = null

    // ─────────────────────────────────────────────────────────────────────────
    // Public entry points
    // ─────────────────────────────────────────────────────────────────────────

    /**
     * Cold-start flow:
     *   1. Paint Room rows instantly so the user sees cached history right away.
     *   2. Immediately run a background sync to detect any payments made since last session.
     */
    fun init() {
        scope.launch {
            val cached = paymentCache.loadCachedPage(offset = 0, limit = WalletConstants.PAYMENTS_PAGE_SIZE)

            if (cached.isNotEmpty()) {
                Timber.d("PAYMENTS [INIT      ] Showing ${cached.size} cached payments immediately")
                // The offset counts rows read from Room before dedup, so it tracks the Room
                // position rather than the list size.
                currentOffset = cached.size

                val deduplicated = cached.distinctBy { it.paymentHash }
                mutableState.value = HistoryState.Success(
                    payments = deduplicated,
                    canLoadMore = cached.size >= WalletConstants.PAYMENTS_PAGE_SIZE,
                    isRefreshing = true
                )
            } else {
                Timber.d("PAYMENTS [INIT      ] No cache — cold load")
            }

            // The sync runs even when the cache was empty. In that case the state stays Loading
            // until the sync sets Success or Error.
            syncNewPayments()
        }
    }

    /**
     * Keeps the current list visible while the background sync runs.
     */
    fun refresh() {
        loadJob?.cancel()
        // With the offset at 0, the sync reloads only the first 20 Room rows. Rows already shown
        // are kept behind them.
        currentOffset = 0

        val currentState = mutableState.value
        mutableState.value = if (currentState is HistoryState.Success) {
            currentState.copy(isRefreshing = true)
        } else {
            HistoryState.Loading
        }

        scope.launch {
            syncNewPayments()
        }
    }

    /**
     * Scroll-to-bottom handler — serves the next page from Room, falling back to the network.
     */
    fun loadMore(filteredCanLoadMore: () -> Boolean) {
        // Only one page load runs at a time. refresh() cancels it so a stale page is not appended
        // after the offset reset.
        if (loadJob?.isActive == true) return
        if (!filteredCanLoadMore()) return

        val currentState = mutableState.value
        if (currentState !is HistoryState.Success || !currentState.canLoadMore) return

        loadJob = scope.launch {
            // The list as it is when the page arrives: a sync or primed payment may have changed it
            // since the snapshot above.
            fun shown() = mutableState.value as? HistoryState.Success ?: currentState

            // Query Room before hitting the network
            val fromDb = paymentCache.loadCachedPage(currentOffset, WalletConstants.PAYMENTS_PAGE_SIZE)
            // Only a full page is served from Room. A partial page is dropped, and the network is
            // queried at the same offset, which covers those rows too.
            if (fromDb.size == WalletConstants.PAYMENTS_PAGE_SIZE) {
                Timber.d("PAYMENTS [MORE DB   ] offset=$currentOffset — served ${fromDb.size} rows from Room")

                val combined     = shown().payments + fromDb
                val dedup        = combined.distinctBy { it.paymentHash }
                currentOffset   += fromDb.size

                val newState = HistoryState.Success(
                    payments      = dedup,
                    canLoadMore   = true,      // we didn't reach a terminal yet
                    isRefreshing  = false
                )
                mutableState.value = newState
                onNewPayments(newState.payments)
                return@launch
            }

            // Room exhausted → fetch from network
            Timber.d("PAYMENTS [MORE NET  ] offset=$currentOffset — DB has ${fromDb.size}, fetching from network")
            runCatching { repo.getPayments(offset = currentOffset, limit = WalletConstants.PAYMENTS_PAGE_SIZE) }
                .onSuccess { newPayments ->
                    paymentCache.mergePayments(newPayments)

                    val combined = (shown().payments + newPayments).distinctBy { it.paymentHash }
                    currentOffset += newPayments.size

                    val newState = HistoryState.Success(
                        payments    = combined,
                        canLoadMore = newPayments.size >= WalletConstants.PAYMENTS_PAGE_SIZE,
                        isRefreshing = false
                    )
                    mutableState.value = newState
                    onNewPayments(newState.payments)
                }
                .onFailure { e ->
                    // Cancelled by refresh(), which has set the state itself.
                    if (e is CancellationException) throw e
                    Timber.w("PAYMENTS [MORE ERR  ] ${e.message}")
                    // On failure the list as it is now stays. canLoadMore is unchanged, so
                    // scrolling can retry.
                    mutableState.value = shown().copy(isRefreshing = false)
                }
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Background sync controller
    // ─────────────────────────────────────────────────────────────────────────

    /**
     * Pages through the wallet API from offset 0 in newest-first order, stopping as soon as
     * the page contains a payment whose checking id already exists in the Room cache (or [maxPayments]
     * have been collected).
     *
     * New records are merged into Room via [PaymentCacheRepository.mergePayments].
     * The in-memory list is then refreshed from Room so the UI reflects the new merges.
     *
     * Network errors keep the current list if one is already shown; otherwise an error state is set.
     */
    suspend fun syncNewPayments(maxPayments: Int = 100) {
        var syncOffset      = 0
        var totalNew        = 0
        var pagesChecked    = 0

        Timber.d("PAYMENTS [SYNC START] scanning for new payments (cap=$maxPayments)")

        while (true) {
            if (totalNew >= maxPayments) {
                Timber.d("PAYMENTS [SYNC CAP  ] reached $maxPayments payment limit — stopping early")
                break
            }

            val page: List<PaymentRecord> = runCatching {
                repo.getPayments(offset = syncOffset, limit = WalletConstants.PAYMENTS_PAGE_SIZE)
            }.getOrElse { e ->
                val currentState = mutableState.value
                if (currentState is HistoryState.Success) {
                    Timber.w("PAYMENTS [SYNC ERR  ] ${e.message} — keeping cached list")
                    mutableState.value = currentState.copy(isRefreshing = false)
                } else {
                    Timber.w("PAYMENTS [SYNC ERR  ] ${e.message} — no cache to fall back on")
                    // An error state replaces the screen only when no list is being shown.
                    mutableState.value = HistoryState.Error(e.message ?: "Failed to load payments")
                }
                // Returning here skips the Room reload below. Whatever was merged on earlier pages
                // appears on the next sync or page load.
                return
            }

            pagesChecked++

            // Stop at the first record on the page that already exists in Room.
            val overlapIndex = page.indexOfFirst { paymentCache.containsPayment(it.checkingId) }
            // The API returns newest first, so every record before the first one already in Room
            // is new. For example, a page of 20 with overlapIndex 5 yields 5 new records.
            val newOnPage    = if (overlapIndex == -1) page else page.subList(0, overlapIndex)

            val remaining   = maxPayments - totalNew
            // Trims the page so the total never passes maxPayments. With totalNew 90, a cap of 100
            // and 15 new records, only 10 are merged.
            val toMerge     = if (newOnPage.size > remaining) newOnPage.subList(0, remaining) else newOnPage

            if (toMerge.isNotEmpty()) {
                paymentCache.mergePayments(toMerge)
                totalNew += toMerge.size
                Timber.d("PAYMENTS [SYNC PAGE ] page $pagesChecked — ${toMerge.size} new payments merged (${toMerge.count { it.time.toLongOrNull() != null }} with numeric timestamp)")
            }

            val reachedOverlap = overlapIndex != -1
            // A short page means the API has no older records.
            val reachedEnd     = page.size < WalletConstants.PAYMENTS_PAGE_SIZE

            if (reachedOverlap || reachedEnd) {
                Timber.d("PAYMENTS [SYNC DONE ] $totalNew new payment(s) across $pagesChecked page(s) — ${if (reachedOverlap) "stopped at known record" else "reached end of history"}")
                break
            }

            // Advances by the actual page size, which is always 20 here, because shorter pages end
            // the loop.
            syncOffset += page.size
        }

        // Refresh in-memory list from Room so UI reflects all new merges.
        val mergedFromDb = paymentCache.loadCachedPage(0, currentOffset.coerceAtLeast(WalletConstants.PAYMENTS_PAGE_SIZE))
        val existing     = (mutableState.value as? HistoryState.Success)?.payments ?: emptyList()
        // Room rows come first, so on a duplicate paymentHash the freshly merged copy wins. Rows
        // already shown beyond the reload window are kept after them.
        val merged       = (mergedFromDb + existing).distinctBy { it.paymentHash }

        val newState = HistoryState.Success(
            payments    = merged,
            canLoadMore = mergedFromDb.size >= currentOffset.coerceAtLeast(WalletConstants.PAYMENTS_PAGE_SIZE),
            isRefreshing = false
        )
        // The list now covers Room up to merged.size (new rows on top, shown rows behind them), so
        // the next page starts there rather than at the offset the sync began with.
        currentOffset = merged.size
        mutableState.value = newState
        onNewPayments(newState.payments)
    }

    // ─────────────────────────────────────────────────────────────────────────
    // State mutation helpers
    // ─────────────────────────────────────────────────────────────────────────

    /**
     * Called after a successful payment so the new invoice appears at the top of the list
     * immediately.
     */
    fun primePayment(record: PaymentRecord) {
        val currentState = mutableState.value
        if (currentState is HistoryState.Success) {
            // Skip if a record with the same checking id is already listed
            if (currentState.payments.none { it.checkingId == record.checkingId }) {
                mutableState.value = currentState.copy(payments = listOf(record) + currentState.payments)
            }
        }
    }

    /**
     * Injects resolved identity data (pubkey + alias) into a single payment item
     * without replacing the full list.
     */
    fun updateEnrichedPayment(paymentHash: String, pubkey: String, alias: String?) {
        val currentState = mutableState.value
        if (currentState is HistoryState.Success) {
            val updated = currentState.payments.map {
                // Every listed item with this hash is updated. Other items are passed through
                // unchanged.
                if (it.paymentHash == paymentHash) it.copy(pubkey = pubkey, alias = alias) else it
            }
            mutableState.value = currentState.copy(payments = updated)
        }
    }
}
