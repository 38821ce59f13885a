package com.evnovio.gudariwallet.ui.nwc

/**
 * Log tag; stays under Android's older 23-character tag limit.
 */
private const val TAG = "NwcViewModel"
