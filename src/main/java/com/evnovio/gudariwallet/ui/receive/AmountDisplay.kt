/*
 * Shows an amount in sats as bold text, optionally followed by a smaller, muted fiat line beneath
 * it.
 */
package com.evnovio.gudariwallet.ui.receive

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.evnovio.gudariwallet.LocalAppStrings

@Composable
fun AmountDisplay(amountSats: Long, fiatLabel: String?, style: TextStyle = MaterialTheme.typography.titleLarge) {
    // The sats figure is formatted by the localised strings from the composition, so it follows
    // the current app language.
    val s = LocalAppStrings.current
    Text(
        text = s.amountDisplaySats(amountSats),
        style = style,
        fontWeight = FontWeight.Bold,
    )
    // A null fiatLabel drops both the spacer and the fiat line, leaving only the sats text.
    if (fiatLabel != null) {
        Spacer(Modifier.height(2.dp))
        Text(
            text = fiatLabel,
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}
