package com.evnovio.gudariwallet.ui.fiat

/**
 * Private to this file, so each file can declare its own TAG.
 */
private const val TAG = "FiatViewModel"
