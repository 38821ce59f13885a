package com.evnovio.gudariwallet.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

internal val Context.historicalSyncDataStore: DataStore<Preferences> by preferencesDataStore("historical_sync_prefs")

/**
 * Persists the historical payment sync completion flag in DataStore.
 *
 * Implementation:
 *   - Simple DataStore flag shared via Context extension.
 *   - A single boolean key — it is never reset.
 */
class HistoricalSyncStore(
    private val context: Context
) {

    // ── Keys ──────────────────────────────────────────────────────────────────

    private val KEY_COMPLETE = booleanPreferencesKey("historical_sync_complete")

    // A missing key maps to false, so a fresh install reads as not complete. The flow is built
    // once and shared by every caller.
    private val isCompleteFlow: Flow<Boolean> =
        context.historicalSyncDataStore.data.map { it[KEY_COMPLETE] == true }

    // ── Reads ─────────────────────────────────────────────────────────────────

    /**
     * Returns true if the historical sync has already been completed for this installation.
     * Once true, it never goes back to false.
     */
    suspend fun isComplete(): Boolean =
        context.historicalSyncDataStore.data
            .first()[KEY_COMPLETE] == true

    // Emits the stored value when collected and again after later writes to this DataStore file.
    fun isCompleteFlow(): Flow<Boolean> = isCompleteFlow

    // ── Writes ────────────────────────────────────────────────────────────────

    /**
     * Marks the historical sync as complete.
     * After this, [isComplete] will always return true.
     */
    suspend fun markComplete(): Preferences =
        context.historicalSyncDataStore.edit { prefs ->
            prefs[KEY_COMPLETE] = true
        }
}
