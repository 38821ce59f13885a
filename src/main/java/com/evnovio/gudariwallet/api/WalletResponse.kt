/*
 * Wallet id, name and balance, matched by Gson on the property names.
 */
package com.evnovio.gudariwallet.api

data class WalletResponse(
    val id: String,
    val name: String,
    val balance: Long
)
