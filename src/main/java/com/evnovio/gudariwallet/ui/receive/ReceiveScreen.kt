package com.evnovio.gudariwallet.ui.receive

import android.app.Activity
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.evnovio.gudariwallet.LocalAppStrings
import com.evnovio.gudariwallet.ui.ReceiveState
import com.evnovio.gudariwallet.ui.WalletViewModel
import com.evnovio.gudariwallet.ui.nfc.NfcViewModel
import com.evnovio.gudariwallet.util.buildUpTaps

@Composable
fun ReceiveScreen(
    vm: WalletViewModel,
    nfcVm: NfcViewModel,
    onNavigateToPaymentDetail: (String) -> Unit
) {
    val strings = LocalAppStrings.current
    val state by vm.receiveState.collectAsStateWithLifecycle()
    val lightningAddress by vm.lightningAddress.collectAsStateWithLifecycle()

    // Fiat rate for conversion display
    val fiatSatsPerUnit by vm.fiatSatsPerUnit.collectAsStateWithLifecycle()
    val selectedCurrency by vm.selectedCurrency.collectAsStateWithLifecycle()

    val context = LocalContext.current
    // This screen must be hosted directly in an Activity context, otherwise the cast throws.
    val window = (context as Activity).window
    // Captured only on first composition, so later recompositions never pick up a raised
    // brightness and the pre-screen value stays available for restoring.
    val originalBrightness = remember { window.attributes.screenBrightness }
    var brightnessOn by remember { mutableStateOf(false) }
    var showAddress by remember { mutableStateOf(false) }

    // The lambda reads brightnessOn through its state delegate when called, not when created, so
    // keying on window alone still passes the current flag; it passes the value from before the
    // flip.
    val toggleBrightness = remember(window) {
        {
            toggleBrightness(window, originalBrightness, brightnessOn)
            brightnessOn = !brightnessOn
        }
    }

    // Brightness and NFC handling while this screen is shown, undone on dispose
    DisposableEffect(Unit) { brightnessAndNfcEffect(window, originalBrightness, nfcVm, vm, this) }

    // Stop emulation when the user leaves the invoice screen
    LaunchedEffect(state) {
        // Keyed on state, this reruns on every state change, so any state other than InvoiceReady
        // stops emulation, including errors and received payments.
        if (state !is ReceiveState.InvoiceReady) nfcVm.stopEmulating()
    }

    // Haptic feedback once the screen reaches PaymentReceived
    LaunchedEffect(state) {
        if (state is ReceiveState.PaymentReceived) {
            // Runs when state changes to a PaymentReceived value, not on plain recompositions, so
            // the taps fire once per such state.
            buildUpTaps(context)
        }
    }

    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {

        // This branch and the InvoiceReady branch below are mutually exclusive, so exactly one of
        // them draws.
        if (state !is ReceiveState.InvoiceReady) {
            // Centred content based on state
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(24.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Spacer(Modifier.height(16.dp))

                when (val s = state) {
                    is ReceiveState.Idle,
                    is ReceiveState.AwaitingInvoice -> {
                        // Idle and AwaitingInvoice share one layout; awaitingInvoice lets it tell
                        // the two apart.
                        ReceiveIdleContent(
                            fiatRate = fiatSatsPerUnit,
                            fiatCurrency = selectedCurrency,
                            lightningAddress = lightningAddress,
                            showAddress = showAddress,
                            onToggleAddress = remember { { showAddress = !showAddress } },
                            brightnessOn = brightnessOn,
                            onToggleBrightness = toggleBrightness,
                            awaitingInvoice = state is ReceiveState.AwaitingInvoice,
                            onCreateInvoice = remember(vm, strings) {
                                { sats: Long, memo: String -> createInvoice(vm, strings, sats, memo) }
                            }
                        )
                    }

                    is ReceiveState.LnurlWithdrawReady -> {
                        // Keyed on s so a new LnurlWithdrawReady value gets a callback bound to
                        // its own data rather than a stale one.
                        val onWithdraw = remember(vm, s, strings) { { sats: Long -> withdrawFromLnurl(vm, s, strings, sats) } }
                        val onDismiss = remember(vm) { { dismissLnurlWithdraw(vm) } }
                        LnurlWithdrawSheet(
                            ready     = s,
                            onWithdraw = onWithdraw,
                            onDismiss  = onDismiss
                        )
                    }

                    is ReceiveState.PaymentReceived -> {
                        val onDone = remember(vm) { { closePaymentReceived(vm) } }
                        // Keyed on s for the same reason, so the detail link follows the payment
                        // currently shown.
                        val onDetail = remember(onNavigateToPaymentDetail, s) { { openPaymentDetail(onNavigateToPaymentDetail, s) } }
                        ReceiveSuccessContent(
                            amountSats = s.amountSats,
                            memo = s.memo,
                            fiatRate = fiatSatsPerUnit,
                            fiatCurrency = selectedCurrency,
                            onDone = onDone,
                            onDetail = onDetail
                        )
                    }

                    is ReceiveState.Error -> {
                        Box(
                            modifier = Modifier.fillMaxSize(),
                            contentAlignment = Alignment.Center
                        ) {
                            Column(
                                modifier = Modifier.padding(24.dp),
                                horizontalAlignment = Alignment.CenterHorizontally
                            ) {
                                Text(
                                    strings.receiveError,
                                    style = MaterialTheme.typography.titleMedium,
                                    color = MaterialTheme.colorScheme.error
                                )
                                Spacer(Modifier.height(8.dp))
                                Text(
                                    s.message,
                                    style = MaterialTheme.typography.bodyMedium,
                                    textAlign = TextAlign.Center
                                )
                                Spacer(Modifier.height(24.dp))
                                // Remembered per vm so the button keeps a stable callback across
                                // recompositions.
                                val onRetry = remember(vm) { { retryReceive(vm) } }
                                OutlinedButton(onClick = onRetry) { OutlinedButtonLabel(strings) }
                            }
                        }
                    }

                    else -> {}
                }
            }
        }

        // Invoice takes over the whole screen
        if (state is ReceiveState.InvoiceReady) {
            // state is a delegated property, so the check above does not smart-cast it and an
            // explicit cast is needed.
            val invoiceState = state as ReceiveState.InvoiceReady
            // Remembered per vm so the invoice content receives the same callback on each
            // recomposition.
            val onRefresh = remember(vm) { { refreshInvoice(vm) } }
            ReceiveInvoiceContent(
                s = invoiceState,
                fiatSatsPerUnit = fiatSatsPerUnit,
                selectedCurrency = selectedCurrency,
                brightnessOn = brightnessOn,
                onToggleBrightness = toggleBrightness,
                nfcVm = nfcVm,
                onRefresh = onRefresh
            )
        }
    }
}
