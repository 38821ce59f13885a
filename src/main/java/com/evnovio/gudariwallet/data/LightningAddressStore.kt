package com.evnovio.gudariwallet.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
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

private val Context.lightningAddressDataStore: DataStore<Preferences> by preferencesDataStore(
    name = "lightning_address",
)

/**
 * Caches the Lightning Address (e.g. `user@wallet.example`) together with the
 * time it was fetched, so callers can decide whether a fresh lookup is needed.
 */
class LightningAddressStore(private val context: Context) {

    companion object {
        private val KEY_ADDRESS = stringPreferencesKey("lightning_address")
        private val KEY_FETCHED_AT = longPreferencesKey("lightning_address_fetched_at")
        /**
         * 21 × 86,400,000 ms = 1,814,400,000 ms.
         */
        private const val TTL_MS = 21L * 24 * 60 * 60 * 1000 // 21 days
    }

    // A read IOException is treated as an empty store, emitting null.
    val lightningAddressFlow: Flow<String?> =
        context.lightningAddressDataStore.data
            .catch { e ->
                if (e is IOException) emit(emptyPreferences()) else throw e
            }
            .map { prefs ->
                val addr = prefs[KEY_ADDRESS]
                // Only refreshed while someone collects this Flow, so currentAddress stays null
                // until the first emission.
                _currentAddress = addr
                val preview = addr?.let { "\"$it\"" } ?: "(empty — nothing cached yet)"
                Timber.d("LNADDR [CACHE   ] read from cache: $preview")
                addr
            }

    /**
     * Returns true when the cached address is missing or older than [TTL_MS],
     * meaning the caller should fetch a fresh value from the API.
     * Reads one snapshot of the DataStore.
     */
    suspend fun isCacheStale(): Boolean =
        context.lightningAddressDataStore.data
            .catch { e -> if (e is IOException) emit(emptyPreferences()) else throw e }
            .map { prefs ->
                val hasCache = prefs[KEY_ADDRESS] != null
                // A missing timestamp counts as epoch 0, so an address stored without one always
                // reads as stale.
                val fetchedAt = prefs[KEY_FETCHED_AT] ?: 0L
                val age = System.currentTimeMillis() - fetchedAt
                // Strictly greater: an entry exactly TTL_MS old is still fresh. If the clock moves
                // back, age goes negative and the cache stays fresh.
                val stale = !hasCache || age > TTL_MS
                Timber.d("LNADDR [TTL     ] cached=$hasCache age=${age / 1000}s ttl=${TTL_MS / 1000}s ${if (stale) "→ cache stale, will fetch from API" else "→ cache fresh, skipping API call"}")
                stale
            }
            .first()

    /** Synchronous fast-read from the in-memory cache (populated by the Flow collector). */
    @Volatile private var _currentAddress: String? = null
    val currentAddress: String? get() = _currentAddress

    suspend fun setLightningAddress(address: String) {
        context.lightningAddressDataStore.edit { prefs ->
            prefs[KEY_ADDRESS] = address
            // Written in the same edit as the address, so both keys commit together.
            prefs[KEY_FETCHED_AT] = System.currentTimeMillis()
        }
    }
}
