package com.evnovio.gudariwallet.data

import android.content.Context

import com.evnovio.gudariwallet.api.GsonProvider
import com.evnovio.gudariwallet.api.LnurlScanResponse
import com.evnovio.gudariwallet.data.db.AppDatabase
import com.evnovio.gudariwallet.data.db.LnurlCacheEntity

import timber.log.Timber

private const val TAG = "LnurlCacheRepository"

// Entries older than 7 days are treated as stale
private const val STABLE_TTL_MS = 7L * 24 * 60 * 60 * 1000

/**
 * Persistent LNURL response cache backed by Room, fronted by an in-memory map.
 *
 * Cache survives restarts and entries expire after 7 days.
 */
class LnurlCacheRepository(context: Context) {

    private val dao  = AppDatabase.getInstance(context).lnurlCacheDao()
    private val gson = GsonProvider.gson

    // In-memory write-through L1 cache in front of Room
    private val memCache = mutableMapOf<String, LnurlCacheEntity>()

    /**
     * Returns a cached response for [key] if it exists and
     * hasn't expired, or null if caller should fetch fresh.
     */
    suspend fun get(key: String): LnurlScanResponse? {
        // L1: check in-memory first
        val entry = memCache[key] ?: dao.getByKey(key)?.also {
            memCache[key] = it
        } ?: return null

        val ageMs = System.currentTimeMillis() - entry.savedAt
        // Strictly greater, so an entry exactly 604,800,000 ms (7 days) old is still served. If
        // the clock moves back, the age goes negative and the entry counts as fresh.
        return if (ageMs > STABLE_TTL_MS) {
            Timber.d("LNURL [CACHE STALE] $key (age ${ageMs / 1000}s)")
            evict(key)
            null
        } else {
            val response = deserialise(entry.responseJson)
            if (response == null) {
                Timber.w("LNURL [DESER ERR  ] $key — removing corrupt entry")
                evict(key)
                null
            } else if (response.disposable == true) {
                // Disposable responses are never served from cache
                Timber.d("LNURL [DISPOSABLE ] $key — not serving from cache (disposable=${response.disposable})")
                // The entry is left in both caches; only the response is withheld.
                null
            } else {
                Timber.d("LNURL [CACHE HIT  ] $key (age ${ageMs / 1000}s)")
                response
            }
        }
    }

    /**
     * Stores [response] in the persistent cache.
     * Does nothing if [response.disposable] is true.
     *
     * DB write failures are logged and swallowed.
     */
    suspend fun put(key: String, response: LnurlScanResponse) {
        if (response.disposable == true) {
            Timber.d("LNURL [SKIP CACHE ] $key — disposable=${response.disposable}, not caching")
            return
        }
        val json = gson.toJson(response)
        val now  = System.currentTimeMillis()
        val stableEntry = LnurlCacheEntity(key, json, now)
        try {
            dao.insert(stableEntry)
            // L1 is updated only after the insert succeeds, so a failed write leaves whatever L1
            // held for the key before.
            memCache[key] = stableEntry
            Timber.d("LNURL [CACHE SET  ] $key")
        } catch (e: Throwable) {
            Timber.w("LNURL [PERSIST ERR] ${e.message}")
        }
    }

    /**
     * Removes the cached entry for a specific key.
     */
    suspend fun invalidate(key: String) {
        evict(key)
        Timber.d("LNURL [INVALIDATED] $key")
    }

    /**
     * Removes all cached entries.
     */
    suspend fun clearAll() {
        // Memory is cleared first. If deleteAll fails, the remaining rows are reloaded into L1 by
        // later reads.
        memCache.clear()
        try { dao.deleteAll() } catch (e: Throwable) { Timber.w("LNURL [CLEAR ERR  ] ${e.message}") }
        Timber.d("LNURL [CLEARED    ] all entries")
    }

    // ── Internals ─────────────────────────────────────────────────────────

    private suspend fun evict(key: String) {
        memCache.remove(key)
        // A failed delete is ignored. The row stays in Room and is reread, rechecked and evicted
        // again on the next get.
        try { dao.deleteByKey(key) } catch (_: Throwable) {}
    }

    /**
     * Any parse failure becomes null, which get treats as a corrupt entry and evicts.
     */
    private fun deserialise(json: String): LnurlScanResponse? =
        try { gson.fromJson(json, LnurlScanResponse::class.java) } catch (_: Throwable) { null }
}
