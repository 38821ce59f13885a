@file:JvmName("PaymentCacheRepositoryKt")

package com.evnovio.gudariwallet.data

/**
 * File-private, so only declarations in this file can use it.
 */
private const val TAG = "PaymentCacheRepository"
