package com.evnovio.gudariwallet.data

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import java.io.IOException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import timber.log.Timber

/**
 * The delegate yields a single DataStore backed by the balance_prefs file.
 */
private val Context.balanceDataStore by preferencesDataStore(name = DATASTORE_NAME)

private const val DATASTORE_NAME = "balance_prefs"

private const val TAG = "BalancePrefsStore"

/**
 * Thin wrapper around [balanceDataStore] that exposes balance and UI state reads/writes as typed
 * suspend functions and flows.
 *
 * The application context of the passed [Context] is used internally.
 */
class BalancePrefsStore(context: Context) {

    /**
     * Using the application context keeps this store from holding on to an Activity or other
     * short-lived context.
     */
    private val dataStore = context.applicationContext.balanceDataStore

    // ── Flows ─────────────────────────────────────────────────────────────────

    /** Emits [BALANCE_HIDDEN] on every change, `false` when it has never been set. */
    val isBalanceHiddenFlow: Flow<Boolean> = dataStore.data
        .catch { e ->
            if (e is IOException) { Timber.w("BALANCE [HIDDEN  ] read error — ${e.message}"); emit(emptyPreferences()) }
            else throw e
        }
        .map { it[BALANCE_HIDDEN] ?: false }

    // ── One-shot reads ────────────────────────────────────────────────────────

    /**
     * Returns the last-persisted wallet balance in sats.
     * Returns `-1L` when no balance has been persisted yet.
     */
    suspend fun getSavedBalanceSats(): Long {
        // Only IOException is swallowed, by substituting empty preferences so the `-1L` default
        // applies. Any other exception is rethrown. `-1L` keeps "never saved" distinct from a real
        // zero balance.
        return dataStore.data
            .catch { e ->
                if (e is IOException) { Timber.w("BALANCE [SATS    ] read error — ${e.message}"); emit(emptyPreferences()) }
                else throw e
            }
            .first()[BALANCE_SATS] ?: -1L
    }

    /**
     * Returns the [System.currentTimeMillis] timestamp of the last successful [persistBalance]
     * call, or `0L` if balance has never been persisted.
     */
    suspend fun getBalanceSavedAt(): Long {
        // `0L` here means the same as `-1L` from getSavedBalanceSats: nothing has been persisted
        // yet.
        return dataStore.data
            .catch { e ->
                if (e is IOException) { Timber.w("BALANCE [SAVED_AT] read error — ${e.message}"); emit(emptyPreferences()) }
                else throw e
            }
            .first()[BALANCE_SAVED_AT] ?: 0L
    }

    /**
     * Returns the user's last-selected fiat currency code (e.g. `"EUR"`), or null when no
     * preference has been saved yet.
     */
    suspend fun getSelectedCurrency(): String? {
        return dataStore.data
            .catch { e ->
                if (e is IOException) { Timber.w("BALANCE [CURRENCY] read error — ${e.message}"); emit(emptyPreferences()) }
                else throw e
            }
            .first()[FIAT_CURRENCY]
    }

    // ── Writes ────────────────────────────────────────────────────────────────

    /**
     * Persists [sats] and the current timestamp to the balance DataStore.
     *
     * Errors are caught and logged at WARN.
     */
    suspend fun persistBalance(sats: Long) {
        runCatching {
            dataStore.edit { prefs ->
                prefs[BALANCE_SATS]     = sats
                // The timestamp is written in the same edit transaction as the sats value, so the
                // two keys are always updated together or not at all.
                prefs[BALANCE_SAVED_AT] = System.currentTimeMillis()
            }
        }.onFailure { Timber.w("BALANCE [SATS    ] persist failed — ${it.message}") }
         .also      { Timber.d("BALANCE [SATS    ] $sats sats — persisted to DataStore") }
    }

    /** Persists the balance-hidden toggle. */
    suspend fun setBalanceHidden(hidden: Boolean) {
        runCatching {
            dataStore.edit { prefs -> prefs[BALANCE_HIDDEN] = hidden }
        }.onFailure { Timber.w("BALANCE [HIDDEN  ] persist failed — ${it.message}") }
    }

    /**
     * Persists the user's chosen fiat currency code (e.g. `"EUR"`).
     * Pass `null` to remove the key.
     */
    suspend fun setSelectedCurrency(currency: String?) {
        runCatching {
            // Removing the key rather than storing a placeholder makes getSelectedCurrency return
            // null again.
            dataStore.edit { prefs ->
                if (currency != null) prefs[FIAT_CURRENCY] = currency
                else prefs.remove(FIAT_CURRENCY)
            }
        }.onFailure { Timber.w("BALANCE [CURRENCY] persist failed — ${it.message}") }
    }

    // ── Preference keys ───────────────────────────────────────────────────────

    companion object {
        /**
         * These strings are the on-disk key names. Renaming one makes previously stored values
         * unreadable under the new key.
         */
        val BALANCE_SATS     = longPreferencesKey("balance_sats")
        val BALANCE_SAVED_AT = longPreferencesKey("balance_saved_at")
        val BALANCE_HIDDEN   = booleanPreferencesKey("balance_hidden")
        val FIAT_CURRENCY    = stringPreferencesKey("fiat_currency")
    }
}
