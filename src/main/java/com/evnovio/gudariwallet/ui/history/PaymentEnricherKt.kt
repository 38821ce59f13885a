@file:JvmName("PaymentEnricherKt")

package com.evnovio.gudariwallet.ui.history

/**
 * Log tag string, visible only inside this file.
 */
private const val TAG = "PaymentEnricher"
