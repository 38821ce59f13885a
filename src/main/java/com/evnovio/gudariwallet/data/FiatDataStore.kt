package com.evnovio.gudariwallet.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.IOException
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.first
import timber.log.Timber

private const val TAG = "FiatDataStore"
private const val DATASTORE_NAME = "fiat_prefs"

/**
 * This delegate keeps one DataStore per process for "fiat_prefs"; never declare another with this
 * name.
 */
internal val Context.fiatDataStore: DataStore<Preferences> by preferencesDataStore(DATASTORE_NAME)

/**
 * Thin wrapper around [DataStore] Preferences for fiat-related persisted data:
 *
 * 1. **Last-known exchange rate per currency.**
 *    Rate entry is keyed as `fiat_rate_<currencyCode>`, with its fetch time under
 *    `fiat_rate_fetched_at_<currencyCode>`.
 *
 * 2. **Supported currency list.**
 *    The set of fiat currency codes (e.g. USD, EUR, GBP…), stored as a JSON string.
 */
class FiatDataStore(context: Context) {

    private val dataStore = context.applicationContext.fiatDataStore
    private val gson = Gson()

    // ── Rate read/write ───────────────────────────────────────────────────────

    private fun rateKey(currency: String) = floatPreferencesKey("fiat_rate_$currency")
    /**
     * The code is used verbatim, so "usd" and "USD" are separate entries.
     */
    private fun rateFetchedAtKey(currency: String) = longPreferencesKey("fiat_rate_fetched_at_$currency")

    /**
     * Reads the last-known exchange rate for [currency] from DataStore.
     * Returns null if no positive rate has been persisted yet or on IO error.
     */
    suspend fun getPersistedRate(currency: String): Double? {
        // first() reads a single snapshot rather than observing later changes.
        val prefs = dataStore.data
            .catch { e ->
                if (e is IOException) {
                    Timber.w("FIAT [RATE STALE ] read error — ${e.message}")
                    // An IOException yields empty preferences, so the caller gets null instead of
                    // an exception; any other error still propagates.
                    emit(emptyPreferences())
                } else throw e
            }.first()
        // Stored as Float, so only about 7 significant digits survive the round trip; zero or
        // negative values count as absent.
        val value = prefs[rateKey(currency)]?.toDouble()
        if (value != null && value > 0.0) {
            Timber.d("FIAT [RATE STALE ] $currency — using persisted rate $value")
        }
        return value?.takeIf { it > 0.0 }
    }

    /**
     * Persists [rate] for [currency] to DataStore alongside the current timestamp.
     * Failures are logged, not thrown.
     */
    suspend fun persistRate(currency: String, rate: Double) {
        runCatching {
            dataStore.edit { prefs ->
                prefs[rateKey(currency)] = rate.toFloat()
                // Written in the same edit as the rate, so the rate and its fetch time always
                // change together.
                prefs[rateFetchedAtKey(currency)] = System.currentTimeMillis()
            }
        }.onFailure { Timber.w("FIAT [RATE FRESH ] persist failed for $currency — ${it.message}") }
        Timber.d("FIAT [RATE FRESH ] $currency = $rate — persisted to DataStore")
    }

    // ── Currency list ─────────────────────────────────────────────────────────

    private val currenciesKey = stringPreferencesKey("fiat_currencies_json")

    /**
     * Returns the cached list of supported fiat currency codes (e.g. ["USD", "EUR", "GBP"]).
     * Returns null if not yet cached or if the stored JSON cannot be parsed.
     */
    suspend fun getPersistedCurrencies(): List<String>? {
        val prefs = dataStore.data
            .catch { e ->
                if (e is IOException) {
                    Timber.w("FIAT [CURRENCIES] read error — ${e.message}")
                    // Same fallback as the rate read: an IOException reads as "not cached".
                    emit(emptyPreferences())
                } else throw e
            }.first()
        val json = prefs[currenciesKey] ?: return null
        return runCatching {
            // TypeToken keeps the List<String> element type that erasure would drop; any parse
            // error falls through to null.
            val list: List<String> = gson.fromJson(json, object : TypeToken<List<String>>() {}.type)
            Timber.d("FIAT [CURRENCIES] DataStore hit (${list.size} currencies)")
            list
        }.onFailure {
            Timber.w("FIAT [CURRENCIES] parse failed — ${it.message}")
        }.getOrNull()
    }

    /**
     * Persists the full list of supported fiat currency codes to DataStore.
     * An empty list is ignored.
     */
    suspend fun persistCurrencies(currencies: List<String>) {
        // Skipping an empty list keeps an earlier non-empty cache from being wiped.
        if (currencies.isEmpty()) return
        runCatching {
            dataStore.edit { prefs ->
                prefs[currenciesKey] = gson.toJson(currencies)
            }
        }.onFailure { Timber.w("FIAT [CURRENCIES] persist failed — ${it.message}") }
        Timber.d("FIAT [CURRENCIES] persisted ${currencies.size} currencies to DataStore")
    }
}
