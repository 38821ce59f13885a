/*
 * Wraps a sats amount as a Long with value-based equality.
 */
package com.evnovio.gudariwallet.data

data class WalletBalance(val sats: Long)
