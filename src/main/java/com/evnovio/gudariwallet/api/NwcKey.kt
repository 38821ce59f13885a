/*
 * Key record; permissions are one String here, unlike NwcRegistrationRequest's list.
 */
package com.evnovio.gudariwallet.api

data class NwcKey(
    val pubkey: String,
    val wallet: String,
    val description: String,
    val expires_at: Long,
    val permissions: String,
    val created_at: Long,
    val last_used: Long
)
