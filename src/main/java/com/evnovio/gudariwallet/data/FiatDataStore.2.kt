package com.evnovio.gudariwallet.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

private const val TAG = "FiatDataStore"
private const val DATASTORE_NAME = "fiat_prefs"

/**
 * This delegate keeps one DataStore per process for "fiat_prefs"; never declare another with this
 * name.
 */
internal val Context.fiatDataStore: DataStore<Preferences> by preferencesDataStore(DATASTORE_NAME)
