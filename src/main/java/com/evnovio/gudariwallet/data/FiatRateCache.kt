package com.evnovio.gudariwallet.data

import timber.log.Timber

private const val TAG = "FiatRateCache"

/**
 * In-memory + persisted fiat exchange rate cache.
 *
 * Cache strategy:
 *   - Rate: persisted to DataStore. The in-memory value expires after the caller's ttlMs.
 *     If expired, serves the persisted value (stale) rather than nothing.
 *   - Currencies list: kept in memory once loaded and persisted to DataStore.
 *   - In-memory layer: fastest path — no DataStore read needed within the same session.
 */
class FiatRateCache(
    private val fiatDataStore: FiatDataStore
) {

    // ── In-memory cache ───────────────────────────────────────────────────────
    private var cachedRate:         Double?  = null
    private var rateLastFetchedAt   = 0L
    /**
     * An empty string means no rate is held, and getCurrentRate returns null while it is blank.
     */
    private var cachedRateCurrency  = ""
    private var cachedCurrencies:   List<String>? = null

    // ─────────────────────────────────────────────────────────────────────────
    // Rate
    // ─────────────────────────────────────────────────────────────────────────

    /**
     * Returns the cached rate for [currency] if it is present and within [ttlMs].
     * Falls back to the persisted (possibly stale) rate from DataStore if expired.
     * Returns null if there is no persisted rate for this currency.
     */
    suspend fun getRate(currency: String, ttlMs: Long): Double? {
        val now = System.currentTimeMillis()

        // 1. In-memory hit (no DataStore read needed)
        val mem = cachedRate
        val memAge = now - rateLastFetchedAt
        // The currency must match, so switching currency skips memory and reads that currency's
        // persisted rate. Example: fetched 90s ago with ttlMs 60000 gives an age of 90000, which
        // is not below 60000, so it falls through. A ttlMs of 0 or less never hits. If the clock
        // moves back, the age is negative and still counts as fresh.
        if (mem != null && cachedRateCurrency == currency && memAge < ttlMs) {
            Timber.d("FIAT [RATE CACHE ] $currency — in-memory hit (age ${memAge / 1000}s)")
            return mem
        }

        // 2. Persisted rate — return even if expired (stale is better than nothing)
        val persisted = fiatDataStore.getPersistedRate(currency)
        // The persisted value is not copied into memory, so every call after expiry reads
        // DataStore until putRate runs.
        if (persisted != null) {
            Timber.d("FIAT [RATE STALE ] $currency — using persisted rate $persisted")
            return persisted
        }

        return null
    }

    /**
     * Stores a freshly fetched rate in both in-memory and DataStore.
     */
    suspend fun putRate(currency: String, rate: Double) {
        val now = System.currentTimeMillis()
        // Memory is updated before persisting, so if persistRate throws, this session still serves
        // the new rate.
        cachedRate        = rate
        rateLastFetchedAt = now
        cachedRateCurrency = currency
        fiatDataStore.persistRate(currency, rate)
        Timber.d("FIAT [RATE FRESH ] 1 $currency = $rate sats — cached + persisted")
    }

    /**
     * Clears the in-memory rate cache to force a re-fetch on next call.
     * Does NOT clear the persisted value — that remains as a stale fallback.
     */
    fun invalidateRate() {
        // Clearing the currency too makes getCurrentRate return null until the next putRate.
        cachedRate        = null
        rateLastFetchedAt = 0L
        cachedRateCurrency = ""
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Currencies list
    // ─────────────────────────────────────────────────────────────────────────

    /**
     * Returns the cached currencies list — from memory first, then DataStore.
     * Returns null if there is no cached list.
     */
    suspend fun getCurrencies(): List<String>? {
        // In-memory hit
        cachedCurrencies?.let { list ->
            Timber.d("FIAT [CURRENCIES] in-memory hit (${list.size} currencies)")
            return list
        }
        // Persisted hit
        val persisted = fiatDataStore.getPersistedCurrencies()
        // Only non-null lists are kept, so a missing list is looked up in DataStore again on the
        // next call.
        if (persisted != null) cachedCurrencies = persisted
        return persisted
    }

    /**
     * Stores a freshly fetched currencies list in both in-memory and DataStore.
     * No-op if the list is empty (never overwrite a good list with a failed fetch).
     */
    suspend fun putCurrencies(currencies: List<String>) {
        if (currencies.isEmpty()) return
        cachedCurrencies = currencies
        fiatDataStore.persistCurrencies(currencies)
        Timber.d("FIAT [CURRENCIES] cached ${currencies.size} currencies")
    }

    /**
     * Returns the best available rate synchronously for balance display.
     * Returns the in-memory value if available, otherwise null.
     * Persisted values are NOT returned here — async path only.
     */
    fun getCurrentRate(): Double? =
        cachedRate.takeIf { cachedRateCurrency.isNotBlank() }
}
