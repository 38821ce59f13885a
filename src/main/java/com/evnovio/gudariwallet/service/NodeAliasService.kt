package com.evnovio.gudariwallet.service

import android.content.Context
import com.evnovio.gudariwallet.api.NodeAliasClient
import com.evnovio.gudariwallet.data.NodeAliasCacheRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import timber.log.Timber

/**
 * Private to this file, so it does not clash with other TAG constants in the package.
 */
private const val TAG = "NodeAliasService"

/**
 * Service responsible for resolving Lightning node public keys to human-readable aliases.
 *
 * This service implements a hybrid caching strategy:
 * - In-Memory Flow: Provides reactive, immediate access to resolved names for the UI.
 * - Disk Cache (Repository): Keeps aliases across app restarts.
 *
 * It checks the disk cache before hitting the network, then populates both layers.
 *
 * @property apiClient The network client responsible for fetching aliases.
 * @param context Context used to initialize the persistent cache repository.
 */
class NodeAliasService(
    private val apiClient: NodeAliasClient,
    context: Context
) {

    /**
     * Persistent store for node aliases.
     */
    private val repo = NodeAliasCacheRepository(context)

    /**
     * Reactive state holding the current map of resolved node aliases.
     * Key: Node public key, Value: Human-readable alias.
     */
    private val _aliases = MutableStateFlow<Map<String, String>>(emptyMap())
    val aliases: StateFlow<Map<String, String>> = _aliases.asStateFlow()

    /**
     * Replaces the in-memory flow with the entire contents of the disk cache.
     */
    suspend fun warmUp() {
        // Overwrites the whole map rather than merging into it, so the flow ends up holding
        // exactly what the disk cache returns.
        _aliases.value = repo.loadAll()
    }

    /**
     * Resolves a public key to a human-readable alias.
     *
     * If the alias exists in the persistent cache, it is returned immediately.
     * Otherwise it is fetched through the API client and stored in both caches.
     *
     * @param pubkey The public key of the Lightning node.
     * @return The alias string if found, null otherwise.
     */
    suspend fun resolve(pubkey: String): String? {
        // 1. Check Persistent Cache First
        val cached = repo.get(pubkey)
        // A disk hit returns without adding the entry to the in-memory flow; only warmUp() or a
        // network fetch fills it.
        if (cached != null) {
            Timber.d("ALIAS [CACHE HIT ] $pubkey → \"$cached\"")
            return cached
        }

        // 2. Fetch from Network (API)
        Timber.d("ALIAS [CACHE MISS] $pubkey — fetching from network")
        // Reached only when the disk cache has no entry for this key.
        val fetched = apiClient.resolveAlias(pubkey)

        // A missing alias is not cached, so every later resolve() for this key goes to the network
        // again.
        if (fetched == null) {
            Timber.w("ALIAS [NOT FOUND ] $pubkey")
            return null
        }

        // 3. Write through both levels (Disk -> Memory)
        repo.put(pubkey, fetched)

        // Reactively update the UI state
        _aliases.value = _aliases.value + (pubkey to fetched)

        Timber.d("ALIAS [FETCHED   ] $pubkey → \"$fetched\"")
        return fetched
    }

    /**
     * Completely wipes the alias database and the memory cache.
     */
    suspend fun clearPersistedCache() {
        // Clears disk before memory, so a later warmUp() cannot bring back the cleared entries.
        repo.clearAll()
        _aliases.value = emptyMap()
    }
}
