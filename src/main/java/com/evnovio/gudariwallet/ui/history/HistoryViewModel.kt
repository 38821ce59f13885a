/*
 * Holds the payment history screen's state. A sync manager supplies the paged payment list. An
 * enricher fills in node pubkeys and aliases and writes them back through the sync manager. A
 * detail delegate loads single payments. Every filter control edits one filter flow. A collector
 * then either clears the cached-query results or replaces them with a payment cache query, and
 * filteredState merges these results with the synced list. Incoming payment notification events
 * trigger a refresh.
 */
package com.evnovio.gudariwallet.ui.history

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.evnovio.gudariwallet.api.PaymentRecord
import com.evnovio.gudariwallet.data.NodeAliasRepository
import com.evnovio.gudariwallet.data.PaymentCacheRepository
import com.evnovio.gudariwallet.data.WalletRepository
import com.evnovio.gudariwallet.service.WalletNotificationService
import com.evnovio.gudariwallet.ui.DetailState
import com.evnovio.gudariwallet.ui.HistoryState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import timber.log.Timber

private const val TAG = "HistoryViewModel"

class HistoryViewModel(
    private val repo: WalletRepository,
    private val aliasRepo: NodeAliasRepository,
    private val paymentCache: PaymentCacheRepository,
    val fiatCurrency: StateFlow<String?>,
    val fiatSatsPerUnit: StateFlow<Double?>,
) : ViewModel() {

    /**
     * The callback reads enricher only when it is invoked, so the two objects can reference each
     * other even though enricher is initialized after this line.
     */
    private val syncManager: PaymentSyncManager = PaymentSyncManager(repo, paymentCache, viewModelScope) { payments ->
        enricher.enrich(payments)
    }
    private val enricher = PaymentEnricher(repo, aliasRepo, paymentCache, viewModelScope) { hash, enrichedPubkey, enrichedAlias ->
        syncManager.updateEnrichedPayment(hash, enrichedPubkey, enrichedAlias)
    }

    val state: StateFlow<HistoryState> = syncManager.state

    private val detailDelegate = PaymentDetailDelegate(repo, paymentCache, viewModelScope)
    val detailState: StateFlow<DetailState> = detailDelegate.state

    private val _filter = MutableStateFlow(PaymentFilter())
    val filter: StateFlow<PaymentFilter> = _filter

    private val _roomResults = MutableStateFlow<List<PaymentRecord>?>(null)

    /**
     * Tags come from the full synced list rather than the filtered one, so type choices stay
     * available while a type filter is active; tags [b, null, a, b] give [a, b].
     */
    val availableTypes: StateFlow<List<String>> = syncManager.state
        .map { s ->
            if (s is HistoryState.Success) s.payments.mapNotNull { it.extra?.tag }.distinct().sorted()
            else emptyList()
        }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /**
     * Loading and error states pass through unchanged; only a Success state gets filtered.
     */
    val filteredState: StateFlow<HistoryState> = combine(syncManager.state, _filter, _roomResults) { state, f, roomResults ->
        if (state !is HistoryState.Success) return@combine state
        if (roomResults != null) {
            // Room-backed query results replace the in-memory list and disable paging
            state.copy(payments = roomResults.applyInMemoryFilters(f), canLoadMore = false)
        } else {
            state.copy(payments = state.payments.applyInMemoryFilters(f))
        }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, HistoryState.Loading)

    init {
        syncManager.init()

        viewModelScope.launch {
            combine(
                _filter.map { it.searchQuery }.debounce(300),
                _filter,
            ) { _, f -> f }.collect { f ->
                if (!f.needsRoomQuery()) {
                    Timber.d("FILTER [IN-MEMORY] filter=default → using cached state")
                    _roomResults.value = null
                } else {
                    Timber.d("FILTER [ROOM     ] q=\"${f.searchQuery}\" statuses=${f.statuses} dir=${f.direction} types=${f.types} amt=${f.minAmountSat}–${f.maxAmountSat} date=${f.minCreatedAt}–${f.maxCreatedAt}")
                    // The query runs inside collect, so each filter value is handled only after
                    // the previous query returns.
                    _roomResults.value = paymentCache.queryAll(f.searchQuery, f)
                }
            }
        }

        viewModelScope.launch {
            WalletNotificationService.paymentEvents.collect { event ->
                Timber.d("PAYMENTS [WS EVENT  ] incoming event ${event.paymentHash} — refreshing list")
                // Every event reloads the list rather than patching in the single payment.
                refresh()
            }
        }
    }

    fun primePayment(record: PaymentRecord) = syncManager.primePayment(record)

    fun refresh() = syncManager.refresh()

    fun loadMore() {
        // The check reads filteredState, so paging stays off while cache query results are shown,
        // because those set canLoadMore to false.
        syncManager.loadMore { (filteredState.value as? HistoryState.Success)?.canLoadMore == true }
    }

    fun loadDetail(checkingId: String, record: PaymentRecord? = null) =
        detailDelegate.load(checkingId, record)

    fun clearDetail() = detailDelegate.clear()

    // ── Filter controls ──────────────────────────────────────────────────────

    fun setSearchQuery(q: String) = _filter.update { it.copy(searchQuery = q) }

    fun clearSearch() = _filter.update { it.copy(searchQuery = "") }

    fun setDirectionFilter(direction: DirectionFilter) = _filter.update { it.copy(direction = direction) }

    /**
     * Toggling adds the status when absent and removes it when present, so toggling Pending on
     * {Pending} leaves an empty set.
     */
    fun toggleStatusFilter(status: StatusFilter) = _filter.update { f ->
        f.copy(statuses = if (status in f.statuses) f.statuses - status else f.statuses + status)
    }

    fun toggleTypeFilter(type: String) = _filter.update { f ->
        f.copy(types = if (type in f.types) f.types - type else f.types + type)
    }

    fun setAmountFilter(min: Long?, max: Long?) = _filter.update { it.copy(minAmountSat = min, maxAmountSat = max) }

    fun setDateFilter(min: Long?, max: Long?, preset: DatePreset? = null) = _filter.update { it.copy(minCreatedAt = min, maxCreatedAt = max, datePreset = preset) }

    /**
     * The preset is stored with its epoch-second range so the selected preset can be read back
     * from the filter.
     */
    fun applyDatePreset(preset: DatePreset) {
        val (minTs, maxTs) = preset.toEpochSecondRange()
        setDateFilter(minTs, maxTs, preset)
    }

    fun clearDateFilter() = _filter.update { it.copy(minCreatedAt = null, maxCreatedAt = null, datePreset = null) }

    /**
     * The filtered list is checked first, which covers payments found only by a cache query. The
     * full list then covers payments hidden by filters. The result is null when neither state is
     * Success or no checkingId matches.
     */
    fun findPayment(checkingId: String): PaymentRecord? {
        val filtered = (filteredState.value as? HistoryState.Success)
            ?.payments?.firstOrNull { it.checkingId == checkingId }
        if (filtered != null) return filtered
        return (state.value as? HistoryState.Success)
            ?.payments?.firstOrNull { it.checkingId == checkingId }
    }
}
