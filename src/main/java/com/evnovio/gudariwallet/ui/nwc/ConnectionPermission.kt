/*
 * Pairs a granted permission's server key with the icon drawn for it.
 */
package com.evnovio.gudariwallet.ui.nwc

import androidx.compose.ui.graphics.vector.ImageVector

data class ConnectionPermission(
    val serverKey: String,
    val icon: ImageVector,
)
