/*
 * Implements NodeAliasRepository by forwarding each call to the given NodeAliasService, and reads
 * service.aliases on every access instead of storing it.
 */
package com.evnovio.gudariwallet.data

import com.evnovio.gudariwallet.service.NodeAliasService
import kotlinx.coroutines.flow.StateFlow

/**
 * Repository adapter that delegates to [NodeAliasService].
 */
class NodeAliasServiceRepository(
    private val service: NodeAliasService
) : NodeAliasRepository {

    override val aliases: StateFlow<Map<String, String>>
        get() = service.aliases

    override suspend fun resolve(pubkey: String): String? = service.resolve(pubkey)

    override suspend fun warmUp() {
        service.warmUp()
    }
}
