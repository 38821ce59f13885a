@file:JvmName("ReceiveViewModelKt")

package com.evnovio.gudariwallet.ui.receive

/**
 * Being file-private, this constant is visible only inside this file.
 */
private const val TAG = "ReceiveViewModel"
