/*
 * Room DAO for the lnurl_cache table, keyed by a text key, with upsert, single-row lookup and
 * delete operations.
 */
package com.evnovio.gudariwallet.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface LnurlCacheDao {
    /**
     * REPLACE overwrites any existing row with the same key instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(entry: LnurlCacheEntity)

    @Query("SELECT * FROM lnurl_cache WHERE `key` = :key LIMIT 1")
    suspend fun getByKey(key: String): LnurlCacheEntity?

    @Query("DELETE FROM lnurl_cache WHERE `key` = :key")
    suspend fun deleteByKey(key: String)

    @Query("DELETE FROM lnurl_cache")
    suspend fun deleteAll()
}
