package com.evnovio.gudariwallet.ui.send

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboard
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.evnovio.gudariwallet.LocalAppStrings
import com.evnovio.gudariwallet.api.PaymentRecord
import com.evnovio.gudariwallet.ui.QrScannerScreen
import com.evnovio.gudariwallet.ui.SendState
import com.evnovio.gudariwallet.ui.WalletViewModel
import com.evnovio.gudariwallet.util.BiometricHelper
import com.evnovio.gudariwallet.util.SendInputDetector
import com.evnovio.gudariwallet.util.WalletConstants
import com.evnovio.gudariwallet.util.feePpm
import com.evnovio.gudariwallet.util.fiatLabel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** After this long in [SendState.Paying] the screen says the payment is taking long. */
private const val TAKING_LONG_MS = 10_000L

/**
 * The Send tab: an input (typed, pasted or scanned) that [WalletViewModel.scan] resolves, then
 * one view per [SendState]. A sent payment's record goes to [onPaymentSent] for the history.
 */
@Composable
fun SendScreen(vm: WalletViewModel, onPaymentSent: (PaymentRecord) -> Unit) {
    val strings = LocalAppStrings.current
    val sendStrings = remember(strings) { strings.toSendStrings() }
    val state by vm.sendState.collectAsStateWithLifecycle()
    val fiatRate by vm.fiatSatsPerUnit.collectAsStateWithLifecycle()
    val fiatCurrency by vm.selectedCurrency.collectAsStateWithLifecycle()
    val context = LocalContext.current
    // The host is a FragmentActivity, which the biometric prompt of the confirm cards needs.
    val activity = remember(context) { requireNotNull(BiometricHelper.resolveActivity(context)) }
    val clipboard = LocalClipboard.current
    val scope = rememberCoroutineScope()
    val input = rememberSaveable { mutableStateOf("") }
    var scanning by remember { mutableStateOf(false) }

    LaunchedEffect(vm) { vm.sendEvents.collect(SendEventCollector(vm)) }
    DisposableEffect(vm) { ResetSendStateOnDispose(vm) }
    LaunchedEffect(state) { (state as? SendState.PaymentSent)?.pendingRecord?.let(onPaymentSent) }

    if (scanning) {
        QrScannerScreen(
            onScanned = { raw ->
                scanning = false
                input.value = SendInputDetector.normalize(raw)
                vm.scan(raw, sendStrings)
            },
            onDismiss = { scanning = false }
        )
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        when (val s = state) {
            SendState.Idle, is SendState.Error -> {
                OutlinedTextField(
                    value = input.value,
                    onValueChange = { input.value = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text(strings.sendInputLabel) },
                    placeholder = { Text(strings.sendInputPlaceholder) },
                    trailingIcon = {
                        IconButton(onClick = { scanning = true }) {
                            Icon(Icons.Filled.QrCodeScanner, contentDescription = strings.scanContentDescription)
                        }
                    },
                    maxLines = 4
                )
                // The error of the last attempt stays under the field until the input is sent again
                // or cleared.
                if (s is SendState.Error) {
                    Spacer(Modifier.height(8.dp))
                    Text(s.message, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
                }
                Spacer(Modifier.height(12.dp))
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedButton(
                        onClick = { scope.launch { pasteFromClipboard(clipboard, vm, sendStrings, input) } },
                        modifier = Modifier.weight(1f)
                    ) { Text(strings.paste) }
                    OutlinedButton(
                        onClick = { input.value = ""; vm.resetSendState() },
                        modifier = Modifier.weight(1f)
                    ) { Text(strings.clear) }
                }
                Spacer(Modifier.height(8.dp))
                Button(
                    onClick = { vm.scan(input.value, sendStrings) },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = input.value.isNotBlank()
                ) { Text(strings.continueButton) }
                Spacer(Modifier.height(12.dp))
                Text(strings.tapNfcHint, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            SendState.Scanning -> {
                Spacer(Modifier.height(32.dp))
                CircularProgressIndicator()
                Spacer(Modifier.height(16.dp))
                Text(strings.resolving)
            }
            is SendState.LnurlReady -> LnurlPayForm(s, vm, fiatRate, fiatCurrency, sendStrings)
            is SendState.Bolt11Decoded -> Bolt11ConfirmCard(s, activity, vm, fiatRate, fiatCurrency, sendStrings)
            is SendState.LnurlInvoiceReady -> LnurlInvoiceConfirmCard(s, activity, vm, fiatRate, fiatCurrency, sendStrings)
            SendState.Paying -> PayingContent(onDismiss = { vm.resetSendState() })
            is SendState.PaymentSent -> PaymentSentContent(
                state = s,
                fiatLabel = fiatLabel(s.amountSats, fiatRate, fiatCurrency),
                onSendAnother = { input.value = ""; vm.resetSendState() }
            )
        }
    }
}

/**
 * Shown while the payment is in flight. Past [TAKING_LONG_MS] it explains that the payment may be a
 * hold invoice and lets the user leave; the poller goes on and a later result still shows.
 */
@Composable
private fun PayingContent(onDismiss: () -> Unit) {
    val strings = LocalAppStrings.current
    var takingLong by remember { mutableStateOf(false) }
    LaunchedEffect(Unit) {
        delay(TAKING_LONG_MS)
        takingLong = true
    }
    Spacer(Modifier.height(32.dp))
    CircularProgressIndicator()
    Spacer(Modifier.height(16.dp))
    Text(strings.sendingPayment, style = MaterialTheme.typography.titleMedium)
    if (takingLong) {
        Spacer(Modifier.height(16.dp))
        Text(strings.paymentTakingLong, style = MaterialTheme.typography.titleSmall)
        Spacer(Modifier.height(8.dp))
        Text(strings.paymentTakingLongDetail, style = MaterialTheme.typography.bodySmall, textAlign = TextAlign.Center)
        Spacer(Modifier.height(16.dp))
        OutlinedButton(onClick = onDismiss) { Text(strings.dismissPayment) }
    }
}

@Composable
private fun PaymentSentContent(state: SendState.PaymentSent, fiatLabel: String?, onSendAnother: () -> Unit) {
    val strings = LocalAppStrings.current
    val fee = state.feeSats ?: 0L
    Spacer(Modifier.height(32.dp))
    Icon(
        Icons.Filled.CheckCircle,
        contentDescription = null,
        modifier = Modifier.padding(8.dp),
        tint = MaterialTheme.colorScheme.primary
    )
    Text(strings.paymentSent, style = MaterialTheme.typography.headlineSmall)
    Spacer(Modifier.height(12.dp))
    Text(strings.amountSats(state.amountSats), style = MaterialTheme.typography.titleLarge)
    fiatLabel?.let { Text(strings.fiatEquivalent(it), style = MaterialTheme.typography.bodyMedium) }
    Spacer(Modifier.height(8.dp))
    // The fee's share of the amount is appended in ppm when the amount is known.
    val ppmSuffix = feePpm(state.amountSats * WalletConstants.MSAT_PER_SAT, fee * WalletConstants.MSAT_PER_SAT)?.let { " ($it ppm)" } ?: ""
    Text(
        if (fee > 0) strings.routingFee(fee, ppmSuffix) else strings.noFees,
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant
    )
    Spacer(Modifier.height(24.dp))
    Button(onClick = onSendAnother, modifier = Modifier.fillMaxWidth()) { Text(strings.sendAnother) }
}
