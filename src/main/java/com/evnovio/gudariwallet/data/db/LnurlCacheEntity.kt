/*
 * Room row of lnurl_cache: one response string and savedAt value per unique key.
 */
package com.evnovio.gudariwallet.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "lnurl_cache")
data class LnurlCacheEntity(
    @PrimaryKey val key: String,
    val responseJson: String,
    val savedAt: Long
)
