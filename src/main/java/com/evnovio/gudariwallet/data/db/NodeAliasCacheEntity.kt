package com.evnovio.gudariwallet.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Cache persistente de aliases de nodos Lightning.
 */
@Entity(tableName = "node_alias_cache")
data class NodeAliasCacheEntity(
    @PrimaryKey
    val pubkey: String,
    val alias: String,
    val savedAt: Long
)
