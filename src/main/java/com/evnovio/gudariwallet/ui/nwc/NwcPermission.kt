package com.evnovio.gudariwallet.ui.nwc

/**
 * UI model representing an available NWC permission.
 *
 * @param serverKey The key identifying the permission on the server
 * @param displayLabel Human-readable label shown in the dialog
 * @param default Whether this permission is selected/checked by default
 */
data class NwcPermission(
    val serverKey: String,
    val displayLabel: String,
    val default: Boolean,
)
