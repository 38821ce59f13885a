/*
 * Icon button that shows whether the brightness boost is on and calls onToggle when tapped; the
 * caller holds and flips the state.
 */
package com.evnovio.gudariwallet.ui.receive

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BrightnessHigh
import androidx.compose.material.icons.filled.BrightnessLow
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import com.evnovio.gudariwallet.LocalAppStrings

@Composable
fun BrightnessToggleButton(isOn: Boolean, onToggle: () -> Unit) {
    val s = LocalAppStrings.current
    IconButton(onClick = onToggle) {
        // When on, the icon uses the primary colour and its description offers to reduce
        // brightness; when off, it is muted and offers a boost.
        Icon(
            imageVector = if (isOn) Icons.Filled.BrightnessHigh else Icons.Filled.BrightnessLow,
            contentDescription = if (isOn) s.brightnessReduce else s.brightnessBoost,
            tint = if (isOn) MaterialTheme.colorScheme.primary
            else MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}
