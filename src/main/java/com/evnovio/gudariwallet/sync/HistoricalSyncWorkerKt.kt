package com.evnovio.gudariwallet.sync

/**
 * Private to this file, so it does not clash with other TAG constants in the package.
 */
private const val TAG = "HistoricalSyncWorker"
