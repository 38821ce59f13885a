package com.evnovio.gudariwallet.ui

/**
 * File-private, so only code in this file logs under this tag.
 */
private const val TAG = "WalletViewModel"
