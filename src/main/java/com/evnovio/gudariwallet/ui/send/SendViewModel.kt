package com.evnovio.gudariwallet.ui.send

/**
 * Log tag for this file; being private, each file can declare its own TAG without a name clash.
 */
private const val TAG = "SendViewModel"
