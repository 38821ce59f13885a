package com.evnovio.gudariwallet.ui.receive

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.evnovio.gudariwallet.i18n.AppStrings
import com.evnovio.gudariwallet.LocalAppStrings
import com.evnovio.gudariwallet.ui.ReceiveState
import com.evnovio.gudariwallet.ui.nfc.NfcViewModel
import com.evnovio.gudariwallet.util.fiatLabel

/**
 * Reads the State's value when called, so a click handler acts on the current emulation flag
 * rather than one captured when the screen was drawn.
 */
private fun readEmulating(isEmulating: State<Boolean>): Boolean = isEmulating.value

// Stops NFC emulation if it is running, otherwise starts emulating the invoice as a lightning: URI.
private fun toggleEmulation(
    nfcVm: NfcViewModel,
    state: ReceiveState.InvoiceReady,
    isEmulating: State<Boolean>
) {
    if (readEmulating(isEmulating)) nfcVm.stopEmulating()
    else nfcVm.startEmulating("lightning:${state.bolt11}")
}

/**
 * Declared on RowScope, so it can only be called inside a Row's content, such as a button's label.
 */
@Composable
internal fun RowScope.InvoiceActionLabel(isExpired: Boolean, strings: AppStrings) {
    Text(if (isExpired) strings.newInvoice else strings.cancel)
}

@Composable
private fun ReceiveSuccessContent(
    amountSats: Long,
    memo: String?,
    fiatRate: Double?,
    fiatCurrency: String,
    onDone: () -> Unit,
    onDetails: () -> Unit
) {
    // Strings come from the composition local, so this screen follows whatever language is
    // provided above it.
    val strings = LocalAppStrings.current
    val fiatLabel = fiatLabel(amountSats, fiatRate, fiatCurrency)
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        // A null description makes screen readers skip the icon; the "payment received" text below
        // carries the meaning.
        Icon(
            imageVector = Icons.Filled.CheckCircle,
            contentDescription = null,
            modifier = Modifier.size(72.dp),
            tint = MaterialTheme.colorScheme.primary
        )
        Spacer(Modifier.height(16.dp))
        Text(text = strings.paymentReceived, style = MaterialTheme.typography.headlineSmall)
        Spacer(Modifier.height(8.dp))
        AmountDisplay(amountSats = amountSats, fiatLabel = fiatLabel)
        // A null or blank memo skips its spacer as well, so no empty gap appears under the amount.
        if (!memo.isNullOrBlank()) {
            Spacer(Modifier.height(4.dp))
            Text(text = memo, style = MaterialTheme.typography.bodyMedium)
        }
        Spacer(Modifier.height(32.dp))
        Button(onClick = onDetails, modifier = Modifier.fillMaxWidth()) {
            Text(strings.details)
        }
        Spacer(Modifier.height(32.dp))
        TextButton(onClick = onDone, modifier = Modifier.fillMaxWidth()) {
            Text(strings.done)
        }
    }
}
