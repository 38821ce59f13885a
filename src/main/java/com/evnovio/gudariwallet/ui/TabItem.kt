/*
 * Defines a closed set of tab destinations, each pairing a route string with a Material icon, so
 * code branching on TabItem must handle every declared tab.
 */
package com.evnovio.gudariwallet.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.QrCode
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Tab navigation sealed hierarchy.
 * 
 * Two tabs: Send and Receive.
 */
sealed class TabItem(val route: String, val icon: ImageVector) {
    /**
     * Each data object is a singleton, so tabs compare and print by their name.
     */
    data object Receive : TabItem("receive", Icons.Filled.QrCode)
    data object Send : TabItem("send", Icons.AutoMirrored.Filled.Send)
}
