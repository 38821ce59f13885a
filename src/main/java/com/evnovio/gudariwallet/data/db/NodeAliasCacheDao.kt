/*
 * Declares Room access to the node_alias_cache table, whose rows are keyed by pubkey:
 * insert-or-replace, lookup by one pubkey, read all, and delete one or all.
 */
package com.evnovio.gudariwallet.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface NodeAliasCacheDao {

    /**
     * Inserting a pubkey that is already stored overwrites its alias and savedAt.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(entry: NodeAliasCacheEntity)

    @Query("SELECT * FROM node_alias_cache WHERE pubkey = :pubkey LIMIT 1")
    suspend fun getByPubkey(pubkey: String): NodeAliasCacheEntity?

    @Query("SELECT * FROM node_alias_cache")
    suspend fun getAll(): List<NodeAliasCacheEntity>

    @Query("DELETE FROM node_alias_cache WHERE pubkey = :pubkey")
    suspend fun deleteByPubkey(pubkey: String)

    @Query("DELETE FROM node_alias_cache")
    suspend fun deleteAll()
}
