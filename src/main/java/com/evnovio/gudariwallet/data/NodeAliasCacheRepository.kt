/*
 * Stores node pubkey-to-alias pairs in the app database, stamping each write with the current
 * time. Reads then judge freshness against two different age limits: a short one for single
 * lookups in get and a longer one for the bulk load.
 */
package com.evnovio.gudariwallet.data

import android.content.Context
import com.evnovio.gudariwallet.data.db.AppDatabase
import com.evnovio.gudariwallet.data.db.NodeAliasCacheEntity
import com.evnovio.gudariwallet.util.WalletConstants
import timber.log.Timber

private const val TAG = "NodeAliasCacheRepository"

/**
 * Persistent cache for node public key → alias mappings.
 *
 * [get] treats entries older than 1 hour as stale; [loadAll] returns entries up to 21 days old.
 */
class NodeAliasCacheRepository(context: Context) {

    private val dao = AppDatabase.getInstance(context).nodeAliasCacheDao()
    suspend fun get(pubkey: String): String? {
        val entry = dao.getByPubkey(pubkey)
        return if (entry != null) {
            // Age uses the wall clock, so if the device clock moves back and savedAt lies in the
            // future, ageMs is negative and the entry counts as fresh.
            val ageMs = System.currentTimeMillis() - entry.savedAt
            if (ageMs < WalletConstants.ALIAS_CACHE_TTL_MS) {
                Timber.d("ALIAS [CACHE HIT ] $pubkey → \"${entry.alias}\" (age ${ageMs / 1000}s)")
                entry.alias
            } else {
                Timber.d("ALIAS [CACHE STALE] $pubkey (age ${ageMs / 1000}s) — will refetch")
                // A stale row is left in the table, and the caller gets null just as on a miss.
                null
            }
        } else {
            Timber.d("ALIAS [CACHE MISS ] $pubkey")
            null
        }
    }

    suspend fun put(pubkey: String, alias: String) {
        // Writing restarts the entry's age for both get and loadAll.
        dao.insert(NodeAliasCacheEntity(pubkey, alias, System.currentTimeMillis()))
        Timber.d("ALIAS [PERSIST   ] $pubkey → \"$alias\"")
    }

    // Only returns entries younger than 21 days
    suspend fun loadAll(): Map<String, String> {
        val now = System.currentTimeMillis()
        // All rows are fetched and filtered in memory; if two rows share a pubkey, associate keeps
        // the later one.
        return dao.getAll()
            .filter { now - it.savedAt < WalletConstants.ALIAS_PERSIST_TTL_MS }
            .associate { it.pubkey to it.alias }
            .also { Timber.d("ALIAS [PERSIST   ] Loaded ${it.size} non-stale entries from Room") }
    }

    suspend fun remove(pubkey: String) {
        dao.deleteByPubkey(pubkey)
    }

    suspend fun clearAll() {

        dao.deleteAll()

        Timber.d("ALIAS [PERSIST   ] Cache cleared")
    }
}
