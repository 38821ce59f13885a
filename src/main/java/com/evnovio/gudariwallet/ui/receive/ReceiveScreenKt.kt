package com.evnovio.gudariwallet.ui.receive

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Download
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.evnovio.gudariwallet.LocalAppStrings
import com.evnovio.gudariwallet.ui.ReceiveState

// ── LUD-03 withdraw confirm sheet ──────────────────────────────────────────

@Composable
private fun LnurlWithdrawSheet(
    state: ReceiveState.LnurlWithdrawReady,
    onConfirm: (Long) -> Unit,
    onDismiss: () -> Unit,
) {
    val s = LocalAppStrings.current
    // When min equals max the amount is shown read-only and the button always sends maxSats, so
    // the text field is never parsed.
    val fixedAmount = state.minSats == state.maxSats
    // The field starts at maxSats, so pressing confirm without editing withdraws the largest
    // allowed amount.
    var amountText by remember { mutableStateOf(state.maxSats.toString()) }
    var amountError by remember { mutableStateOf<String?>(null) }

    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Spacer(Modifier.height(8.dp))
        // Header: who you're withdrawing from.
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(Icons.Filled.Download, null, tint = MaterialTheme.colorScheme.primary, modifier = Modifier.size(28.dp))
            Spacer(Modifier.size(12.dp))
            Column {
                Text(s.withdrawFrom, style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
                Text(state.domain, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.SemiBold)
            }
        }

        // Service-provided description.
        if (state.defaultDescription.isNotBlank()) {
            Card(colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant)) {
                Text(state.defaultDescription, modifier = Modifier.padding(12.dp), style = MaterialTheme.typography.bodyMedium)
            }
        }

        // Amount: fixed range -> read-only; else user-editable within min..max.
        if (fixedAmount) {
            Card(colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.secondaryContainer)) {
                Column(modifier = Modifier.fillMaxWidth().padding(12.dp)) {
                    Text(s.requestAmountOptional, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSecondaryContainer)
                    Text("${state.maxSats}", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.onSecondaryContainer)
                }
            }
        } else {
            // Typing clears any earlier error so the field leaves the red state on the first edit;
            // the range is checked again only on confirm.
            OutlinedTextField(
                value = amountText,
                onValueChange = {
                    amountText = it
                    amountError = null
                },
                modifier = Modifier.fillMaxWidth(),
                label = { Text(s.requestAmountOptional) },
                supportingText = {
                    val error = amountError
                    if (error != null) {
                        Text(error, color = MaterialTheme.colorScheme.error)
                    } else {
                        Text(s.withdrawAmountWithinRange(state.minSats, state.maxSats), color = MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                },
                isError = amountError != null,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                singleLine = true,
            )
        }

        // The weighted spacer takes the leftover height and pins the buttons to the bottom of the
        // sheet.
        Spacer(Modifier.weight(1f))
        // Both bounds are inclusive. With min 100 and max 1000, 100 and 1000 pass and 99 fails.
        // toLongOrNull gives null for blank text, non-digits or numbers beyond Long range, and all
        // of these are rejected too.
        Button(
            onClick = {
                val sats = if (fixedAmount) state.maxSats else amountText.toLongOrNull()
                if (sats == null || sats < state.minSats || sats > state.maxSats) {
                    // The error reuses the range hint text, so the supporting line keeps its
                    // wording and only turns red.
                    amountError = s.withdrawAmountWithinRange(state.minSats, state.maxSats)
                } else {
                    amountError = null
                    // onConfirm only ever receives a value within minSats..maxSats.
                    onConfirm(sats)
                }
            },
            modifier = Modifier.fillMaxWidth(),
        ) {
            // A fixed amount is repeated in the button label because there is no editable field to
            // show it.
            Text(if (fixedAmount) "${s.withdrawConfirm} (${state.maxSats} sats)" else s.withdrawConfirm)
        }
        TextButton(onClick = onDismiss, modifier = Modifier.fillMaxWidth()) { Text(s.cancel) }
    }
}
