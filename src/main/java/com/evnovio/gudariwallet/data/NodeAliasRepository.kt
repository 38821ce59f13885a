package com.evnovio.gudariwallet.data

import kotlinx.coroutines.flow.StateFlow

/**
 * Public contract for resolving Lightning node public keys to human-readable aliases.
 */
interface NodeAliasRepository {

    /** Snapshot of all known pubkey → alias mappings. */
    val aliases: StateFlow<Map<String, String>>

    /**
     * Returns the human-readable node alias for [pubkey], or `null` if resolution failed.
     */
    suspend fun resolve(pubkey: String): String?

    /**
     * Warms up the alias cache.
     */
    suspend fun warmUp()
}
