package com.evnovio.gudariwallet.ui.receive

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.evnovio.gudariwallet.LocalAppStrings
import com.evnovio.gudariwallet.ui.ReceiveState
import com.evnovio.gudariwallet.ui.nfc.NfcViewModel
import com.evnovio.gudariwallet.util.fiatLabel
import kotlinx.coroutines.delay

@Composable
private fun ReceiveInvoiceContent(
    state: ReceiveState.InvoiceReady,
    fiatRate: Double?,
    fiatCurrency: String,
    brightnessOn: Boolean,
    onToggleBrightness: () -> Unit,
    nfcVm: NfcViewModel,
    onReset: () -> Unit,
) {
    val strings = LocalAppStrings.current
    val isEmulating by nfcVm.isNfcEmulating().collectAsStateWithLifecycle()

    var secondsLeft by remember {
        // expiresAt is in epoch seconds, so wall-clock millis are divided by 1000. Coercing to 0
        // keeps a past expiry from showing a negative countdown.
        mutableLongStateOf((state.expiresAt - System.currentTimeMillis() / 1000).coerceAtLeast(0))
    }
    // Refresh the remaining time once per second until the invoice expires.
    LaunchedEffect(state.expiresAt) {
        // The loop exits once secondsLeft reaches 0. If the invoice is already expired on first
        // composition, no ticking happens at all.
        while (secondsLeft > 0) {
            delay(1_000)
            // Recomputing from the clock, not decrementing, keeps the countdown accurate when a
            // delay overruns or the effect is suspended.
            secondsLeft = (state.expiresAt - System.currentTimeMillis() / 1000).coerceAtLeast(0)
        }
    }
    // Expiry switches the status row to the error text, turns the reset button into "regenerate",
    // and disables NFC emulation.
    val isExpired = secondsLeft == 0L
    // Minutes and zero-padded seconds, e.g. 125 seconds shows "2:05".
    val expiryStr = "%d:%02d".format(secondsLeft / 60, secondsLeft % 60)

    val fiat = fiatLabel(state.amountSats, fiatRate, fiatCurrency)

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 24.dp, vertical = 16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        AmountDisplay(amountSats = state.amountSats, fiatText = fiat)

        // A blank memo is omitted rather than leaving an empty text line.
        if (state.memo.isNotBlank()) {
            Text(
                text = state.memo,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
        }

        // BOLT11 is bech32 and case-insensitive, so the QR encodes an all-uppercase form, which
        // fits the denser alphanumeric mode. Copying and NFC still use the original string.
        val invoiceUppercase = state.bolt11.uppercase()
        val invoiceQrDescription = strings.lightningInvoiceQrCode
        val invoiceLabelDesc = strings.invoiceLabel
        val shareInvoiceDesc = strings.shareInvoice
        // A single button toggles emulation, stopping it if it is running and otherwise starting
        // it with this invoice.
        val onEmulateClick: () -> Unit = {
            if (isEmulating) nfcVm.stopEmulation() else nfcVm.startEmulation(state.bolt11)
        }

        QrDisplayCard(
            data = invoiceUppercase,
            qrDescription = invoiceQrDescription,
            labelDescription = invoiceLabelDesc,
            copyDescription = shareInvoiceDesc,
            copyText = state.bolt11,
            brightnessActive = brightnessOn,
            onToggleBrightness = onToggleBrightness,
            isEmulating = isEmulating,
            onEmulateClick = onEmulateClick,
            emulateEnabled = !isExpired,
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth(),
            qrModifier = Modifier
                .fillMaxWidth()
                .weight(1f),
        )

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (!isExpired) {
                CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp)
                Text(
                    text = strings.waiting,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
                Text(
                    text = expiryStr,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            } else {
                Text(
                    text = strings.invoiceExpired,
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }

        // The same callback serves both cancel (while the invoice is active) and regenerate (after
        // expiry).
        TextButton(onClick = onReset, modifier = Modifier.fillMaxWidth()) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                if (isExpired) {
                    Icon(
                        Icons.Default.Refresh,
                        contentDescription = strings.regenerateInvoice,
                        modifier = Modifier.size(16.dp),
                    )
                    Text(strings.regenerateInvoice)
                } else {
                    Icon(
                        Icons.Default.Close,
                        contentDescription = null,
                        modifier = Modifier.size(16.dp),
                    )
                    Text(strings.cancel)
                }
            }
        }
    }
}
