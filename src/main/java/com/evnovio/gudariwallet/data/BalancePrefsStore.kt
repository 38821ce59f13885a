package com.evnovio.gudariwallet.data

import android.content.Context
import androidx.datastore.preferences.preferencesDataStore

/**
 * The delegate yields a single DataStore backed by the balance_prefs file.
 */
private val Context.balanceDataStore by preferencesDataStore(name = DATASTORE_NAME)

private const val DATASTORE_NAME = "balance_prefs"

private const val TAG = "BalancePrefsStore"
