package com.evnovio.gudariwallet.ui.fiat

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.evnovio.gudariwallet.data.BalancePrefsStore
import com.evnovio.gudariwallet.data.FiatDataStore
import com.evnovio.gudariwallet.data.FiatRateCache
import com.evnovio.gudariwallet.data.WalletRepository
import com.evnovio.gudariwallet.ui.BalanceState
import com.evnovio.gudariwallet.ui.balance.BalanceViewModel
import com.evnovio.gudariwallet.util.WalletConstants
import com.evnovio.gudariwallet.util.satsToFiat
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Private to this file, so each file can declare its own TAG.
 */
private const val TAG = "FiatViewModel"

class FiatViewModel(
    private val repo: WalletRepository,
    private val balancePrefs: BalancePrefsStore,
    private val balanceVm: BalanceViewModel,
    fiatDataStore: FiatDataStore
) : ViewModel() {

    private val fiatCache = FiatRateCache(fiatDataStore)

    val balanceHidden: StateFlow<Boolean> = balancePrefs
        .isBalanceHiddenFlow
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    fun toggleBalanceVisibility() {
        viewModelScope.launch {
            balancePrefs.setBalanceHidden(!balanceHidden.value)
        }
    }

    // ── Selected currency ────────────────────────────────────────────────────

    private val _selectedCurrency = MutableStateFlow<String?>(null)
    val selectedCurrency: StateFlow<String?> = _selectedCurrency

    init {
        // The saved currency is loaded before collecting, so the first settled Success already
        // sees it.
        viewModelScope.launch {
            val savedCurrency = balancePrefs.getSelectedCurrency()
            _selectedCurrency.value = savedCurrency
            Timber.d("FIAT [CURRENCY  ] loaded from DataStore: ${savedCurrency ?: "none"}")

            // Re-apply fiat whenever the balance state settles to Success.
            // The isRefreshing guard skips emissions while a refresh is in progress.
            balanceVm.balanceState.collect { state ->
                if (state is BalanceState.Success && !state.isRefreshing) {
                    // This collect never completes, so nothing placed after it in this coroutine
                    // would run.
                    fetchAndApplyFiatRate()
                }
            }
        }
    }

    // ── Fiat state tracking ──────────────────────────────────────────────────

    /**
     * Sats per fiat unit derived from the current Success state:
     *   sats-per-unit = totalSats / fiatAmount
     * Null until a fiat amount has been applied.
     */
    val fiatSatsPerUnit: StateFlow<Double?> = balanceVm.balanceState
        .mapNotNull { state ->
            val success = state as? BalanceState.Success ?: return@mapNotNull null
            val fiat    = success.fiatAmount ?: return@mapNotNull null
            // Dropping non-positive balances and non-Success states means the flow keeps its last
            // value instead of going back to null. For example, 100_000 sats with a fiat amount of
            // 40.0 gives 2500.0 sats per unit.
            if (success.sats <= 0L) return@mapNotNull null
            success.sats.toDouble() / fiat
        }
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    // ── Fiat rate access ─────────────────────────────────────────────────────

    /**
     * Current cached fiat rate in sats per fiat unit, or null if none cached.
     */
    val fiatRate: Double? get() = fiatCache.getCurrentRate()
    val fiatCurrency: String? get() = _selectedCurrency.value

    fun setSelectedCurrency(currency: String?) {
        // Reselecting the same currency skips the prefs write and the cache invalidation.
        if (currency == _selectedCurrency.value) return
        // This is set before launching so that fetchAndApplyFiatRate reads the new currency.
        _selectedCurrency.value = currency
        viewModelScope.launch {
            balancePrefs.setSelectedCurrency(currency)

            // Invalidate the cached rate for the old currency.
            fiatCache.invalidateRate()
            Timber.d("FIAT [CURRENCY  ] changed to ${currency ?: "none"} — cache invalidated")

            // This runs after invalidateRate, so the fetch cannot reuse the previous currency's
            // cached rate.
            if (currency != null) {
                // Fetch the new rate and push it into BalanceViewModel state.
                viewModelScope.launch { fetchAndApplyFiatRate() }
            } else {
                // A null currency removes fiat from the balance state.
                balanceVm.applyFiat(null, null)
            }
        }
    }

    /**
     * Called after a successful balance refresh.
     * Re-fetches the fiat rate for the newly observed sats amount so fiat stays current.
     */
    fun onBalanceRefreshed() {
        viewModelScope.launch { fetchAndApplyFiatRate() }
    }

    // ── Private fiat logic ───────────────────────────────────────────────────

    /**
     * Fetches the current fiat rate for [_selectedCurrency] (using cache if valid)
     * and applies the calculated fiat amount to [BalanceViewModel].
     *
     * If the rate cannot be fetched, nothing is applied.
     */
    private suspend fun fetchAndApplyFiatRate() {
        val currency = _selectedCurrency.value ?: return

        // A cached rate is used only if it falls within this age limit; otherwise the repository
        // is asked.
        val rate: Double = fiatCache.getRate(currency, WalletConstants.RATE_TTL_MS)
            ?: run {
                // On failure the function returns before touching the balance state.
                runCatching { repo.getFiatRate(currency) }
                    .onFailure { e ->
                        Timber.w("FIAT [RATE ERROR ] $currency — ${e.message}")
                        Timber.w("FIAT [RATE MISS  ] $currency — no fallback available, suppressing fiat display")
                    }
                    .getOrNull()
                    ?.also { fiatCache.putRate(currency, it) }
                    ?: return
            }

        // The balance is read after the rate is obtained, so it is the latest Success amount.
        val sats = (balanceVm.balanceState.value as? BalanceState.Success)?.sats ?: return
        val fiat = satsToFiat(sats, rate)
        // The rate is in sats per fiat unit, so 50_000 sats at 25_000 sats per unit logs 2.0.
        Timber.d("FIAT [APPLY     ] $sats sats ÷ $rate sats/$currency = $fiat $currency")
        balanceVm.applyFiat(fiat, currency)
    }

    // ── Supported currencies (for currency picker UI) ────────────────────────

    suspend fun getSupportedCurrencies(): List<String> {
        return fiatCache.getCurrencies()
            ?: fetchAndCacheCurrencies()
    }

    private suspend fun fetchAndCacheCurrencies(): List<String> {
        val currencies = runCatching { repo.getSupportedCurrencies() }
            .onFailure { e -> Timber.w("FIAT [CURRENCIES] network fetch failed — ${e.message}") }
            .getOrDefault(emptyList())
        // After a failed fetch the empty list is still passed to putCurrencies.
        fiatCache.putCurrencies(currencies)
        return currencies
    }
}
