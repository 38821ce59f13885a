package com.evnovio.gudariwallet.service

/**
 * Private to this file, so it does not clash with other TAG constants in the package.
 */
private const val TAG = "WalletNotifService"
