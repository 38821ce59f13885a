/*
 * Holds one wallet connection for display, with its permissions already matched to known keys and
 * icons.
 */
package com.evnovio.gudariwallet.ui.nwc

data class ConnectionData(
    val pubkey: String,
    val wallet: String,
    val description: String,
    val expiresAt: Long,
    val permissions: List<ConnectionPermission>,
    val createdAt: Long,
    val lastUsed: Long,
)
