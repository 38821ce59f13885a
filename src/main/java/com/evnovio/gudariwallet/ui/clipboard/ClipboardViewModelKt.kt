package com.evnovio.gudariwallet.ui.clipboard

/**
 * Log tag named after ClipboardViewModel; its own logging goes through Timber.
 */
private const val TAG = "ClipboardViewModel"
