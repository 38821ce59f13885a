package com.evnovio.gudariwallet.data

/**
 * File-private, so the same name in other files of this package does not clash.
 */
private const val TAG = "LNbitsWalletRepo"
