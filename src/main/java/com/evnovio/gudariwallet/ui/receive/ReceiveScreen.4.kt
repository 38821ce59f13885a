package com.evnovio.gudariwallet.ui.receive

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.unit.dp
import com.evnovio.gudariwallet.LocalAppStrings
import com.evnovio.gudariwallet.util.fiatLabel

@Composable
private fun ReceiveIdleContent(
    fiatRate: Double?,
    fiatCurrency: String,
    lightningAddress: String?,
    showAddress: Boolean,
    onToggleAddress: () -> Unit,
    brightnessOn: Boolean,
    onToggleBrightness: () -> Unit,
    isLoading: Boolean,
    onCreateInvoice: (amountSats: Long, memo: String) -> Unit,
) {
    val strings = LocalAppStrings.current
    // Foco y controlador del teclado leídos al nivel del Composable, no dentro
    // de los lambdas.
    val focusManager = LocalFocusManager.current
    val keyboardController = LocalSoftwareKeyboardController.current
    // `remember` con inputs: el lambda se recrea cuando cambia showAddress (o
    // los demás valores capturados), así nunca usa un valor antiguo.
    val onToggleAddressWithDismiss = remember(
        showAddress,
        keyboardController,
        focusManager,
        onToggleAddress,
    ) {
        { toggleAddressAndDismissKeyboard(showAddress, keyboardController, focusManager, onToggleAddress) }
    }
    // ── Step state ──
    var step by remember { mutableIntStateOf(1) }
    // The confirmed text and unit are set together by onAmountConfirmed just before step becomes
    // 2, so step 2 never reads stale values.
    var confirmedAmountText by remember { mutableStateOf("") }
    var confirmedUnit by remember { mutableStateOf(AmountUnit.SATS) }

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Spacer(modifier = Modifier.height(8.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(strings.receive, style = MaterialTheme.typography.headlineSmall)
            // The toggle is offered only when an address exists.
            if (lightningAddress != null) {
                IconButton(onClick = onToggleAddressWithDismiss) {
                    addressIconContent(showAddress = showAddress)
                }
            }
        }
        AnimatedVisibility(visible = showAddress && lightningAddress != null) {
            lightningAddressContent(
                lightningAddress = lightningAddress,
                strings = strings,
                brightnessOn = brightnessOn,
                onToggleBrightness = onToggleBrightness,
                scope = this,
            )
        }
        // Same condition as AnimatedVisibility, but this spacer is not animated, so it appears and
        // disappears at once.
        if (showAddress && lightningAddress != null) {
            Spacer(modifier = Modifier.height(16.dp))
        }

        // Step 1 is amount entry; any other value shows the memo step.
        when (step) {
            1 -> AmountStepContent(
                fiatRate = fiatRate,
                fiatCurrency = fiatCurrency,
                showAddress = showAddress,
                onToggleAddress = onToggleAddressWithDismiss,
                onAmountConfirmed = { amountText, unit ->
                    confirmedAmountText = amountText
                    confirmedUnit = unit
                    step = 2
                },
            )
            else -> {
                // Recomputed on every recomposition, so a change in fiatRate while on the memo
                // step also changes the sats amount passed to the invoice.
                val amountSats = when (confirmedUnit) {
                    AmountUnit.SATS -> confirmedAmountText.toDouble().toLong()
                    AmountUnit.FIAT -> ((confirmedAmountText.toDouble()) * (fiatRate ?: 1.0)).toLong()
                }
                val currentFiatLabel = fiatLabel(amountSats, fiatRate, fiatCurrency)

                MemoStepContent(
                    amountSats = amountSats,
                    fiatLabel = currentFiatLabel,
                    isLoading = isLoading,
                    onCreateInvoice = { memo ->
                        onCreateInvoice(amountSats, memo)
                    },
                    onBack = { step = 1 },
                )
            }
        }
    }
}
