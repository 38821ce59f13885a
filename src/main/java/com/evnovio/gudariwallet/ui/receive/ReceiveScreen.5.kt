/*
 * Builds the receive screen in Compose. The screen shows either an idle flow for entering an
 * invoice amount and memo, or a QR card once an invoice QR bitmap or an on-chain address exists in
 * ReceiveUiState. A saveable brightness flag and a BrightnessController tied to the current
 * context are shared by both branches through the same toggle logic, and the controller is
 * released when it leaves composition. The idle flow keeps the keypad step and the confirmed
 * amount locally, converts that amount to sats, and hands it to onCreateInvoice together with the
 * memo.
 */
package com.evnovio.gudariwallet.ui.receive

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.evnovio.gudariwallet.i18n.AppStrings
import kotlinx.coroutines.isActive
import java.math.BigDecimal

/**
 * Renders the receive UI from state and owns the brightness boost. The boost flag is saveable, but
 * the controller is only remembered, so after recreation a new controller is built and the
 * per-frame effect re-applies the boost.
 */
@Composable
fun ReceiveScreen(
    state: ReceiveUiState,
    onToggleAddress: () -> Unit,
    onCreateInvoice: (Long, String?) -> Unit,
    onDismissClaimedSplash: () -> Unit = {},
    strings: AppStrings
) {
    val context = LocalContext.current
    val brightnessController = remember(context) {
        BrightnessController(context)
    }
    var isBrightnessBoosted by rememberSaveable { mutableStateOf(false) }
    // Keyed on the controller, so when the context changes and a new controller is remembered, the
    // old one is released before the new effect starts.
    DisposableEffect(brightnessController) {
        onDispose {
            brightnessController.release()
        }
    }

    // Restarts whenever the flag flips. It exits at once when the flag is off, and while the flag
    // is on it calls setEnabled(true) once per frame until recomposition with a new value cancels
    // it.
    LaunchedEffect(isBrightnessBoosted) {
        if (!isBrightnessBoosted) return@LaunchedEffect
        while (isActive) {
            withFrameNanos {}
            // Reads the live flag rather than the key. A frame can run after the toggle has set
            // the flag to false and disabled the boost but before the effect is cancelled, and
            // this check stops that frame from turning the boost back on.
            if (isBrightnessBoosted) {
                brightnessController.setEnabled(true)
            }
        }
    }

    // Eagerly fetch the Lightning Address on first composition so the card is ready
    // immediately when the user switches tabs, not only after tapping the toggle.
    LaunchedEffect(state.lightningAddress) {
        if (state.lightningAddress == null) onToggleAddress()
    }

    // The idle keypad shows only when there is neither an invoice bitmap nor an on-chain address;
    // either one switches to the QR layout.
    if (state.invoiceQrBitmap == null && state.onChainAddress == null) {
        ReceiveIdleContent(
            showAddress = state.showAddress,
            lightningAddress = state.lightningAddress,
            strings = strings,
            brightnessOn = isBrightnessBoosted,
            onToggleBrightness = {
                val nextBoost = !isBrightnessBoosted
                isBrightnessBoosted = nextBoost
                brightnessController.setEnabled(nextBoost)
            },
            onToggleAddress = onToggleAddress,
            onCreateInvoice = onCreateInvoice
        )
    } else {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            // Content floats near the top so the card is not pushed off-screen by the QR block.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 16.dp)
                    .padding(top = 8.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
            // True only for an on-chain-only result. The card then gets a null bitmap and shows
            // the on-chain address card as its overlay, while a present invoice bitmap means no
            // overlay at all.
            val overlayInCard = state.invoiceQrBitmap == null && state.onChainAddress != null

            // The memo becomes the label only when it is non-empty: null and "" both give a null
            // label.
            QrDisplayCard(
                qrBitmap = state.invoiceQrBitmap,
                text = state.invoiceBolt11,
                qrContentDescription = strings.invoiceQrCode,
                label = state.invoiceMemo.takeIf { it?.isNotEmpty() == true },
                shareTitle = strings.shareInvoice,
                copyClipboardLabel = strings.invoice,
                overlayContent = if (overlayInCard) {
                    {
                        // On-chain address — spark celebrates here when payment is received
                        OnChainAddressCard(
                            address = state.onChainAddress,
                            strings = strings,
                            isConfirmed = state.isPaymentConfirmed,
                            amountSats = state.paidSats,
                            memo = state.invoiceMemo,
                            autoDismissOnConfirmation = true,
                            isSparkFlyingToFab = state.isSparkFlyingToFab,
                            brightnessOn = isBrightnessBoosted,
                            onToggleBrightness = {
                                val nextBoost = !isBrightnessBoosted
                                isBrightnessBoosted = nextBoost
                                brightnessController.setEnabled(nextBoost)
                            },
                            onDismissClaimedSplash = onDismissClaimedSplash
                        )
                    }
                } else null
            )
            } // end Column
        }
    }
}

/**
 * Runs the two-step amount-then-memo flow and the Lightning Address reveal. Its step and amount
 * state use plain remember, so every time this content re-enters composition (for example after an
 * invoice is cleared) it starts again at step 1 with empty text.
 */
@Composable
private fun ReceiveIdleContent(
    showAddress: Boolean,
    lightningAddress: String?,
    strings: AppStrings,
    brightnessOn: Boolean,
    onToggleBrightness: () -> Unit,
    onToggleAddress: () -> Unit,
    onCreateInvoice: (Long, String) -> Unit
) {
    val keyboardController = LocalSoftwareKeyboardController.current
    val focusManager = LocalFocusManager.current
    // Dismiss the keyboard before revealing the address card
    val onAddressToggleClick: () -> Unit = remember(showAddress, keyboardController, focusManager, onToggleAddress) {
        {
            // The remembered lambda is keyed on showAddress, so it sees the current value. The
            // keyboard is hidden only when the card is about to open, not when it closes.
            if (!showAddress) {
                keyboardController?.hide()
                focusManager.clearFocus()
            }
            onToggleAddress()
        }
    }

    // 1 = amount keypad, 2 = memo
    var step by remember { mutableIntStateOf(1) }
    // Confirmed amount carried from keypad to memo step
    var confirmedAmountText by remember { mutableStateOf("") }
    var confirmedUnit by remember { mutableStateOf(AmountUnit.SATS) }
    // Unparseable text counts as 0 sats. For BTC, a comma is accepted as the decimal point:
    // "0,0005" becomes 0.0005 × 100,000,000 = 50,000 sats, in decimal so no sat is lost to
    // rounding. toLong drops any fractional sat.
    val confirmedSats = when (confirmedUnit) {
        AmountUnit.SATS -> confirmedAmountText.toLongOrNull() ?: 0L
        AmountUnit.BTC -> {
            val btc = confirmedAmountText.replace(',', '.').toBigDecimalOrNull() ?: BigDecimal.ZERO
            // Moves the decimal point eight places, the sats-per-BTC factor: "1.5" becomes
            // 150000000 and "0.000000015" becomes 1.5, which toLong turns into 1.
            btc.movePointRight(8).toLong()
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 16.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The "@" glyph is tinted primary while the address card is open and onSurfaceVariant
        // otherwise, so the button doubles as the toggle's state indicator.
        IconButton(onClick = onAddressToggleClick) {
            Text(
                text = "@",
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold,
                color = if (showAddress) MaterialTheme.colorScheme.primary
                else MaterialTheme.colorScheme.onSurfaceVariant
            )
        }

        AnimatedVisibility(visible = showAddress) {
            Card(
                modifier = Modifier.fillMaxWidth(),
                colors = CardDefaults.cardColors(
                    containerColor = MaterialTheme.colorScheme.secondaryContainer
                )
            ) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 12.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(
                        text = lightningAddress!!,
                        modifier = Modifier.fillMaxWidth(),
                        style = MaterialTheme.typography.bodyLarge,
                        fontWeight = FontWeight.SemiBold,
                        color = MaterialTheme.colorScheme.onSecondaryContainer,
                        textAlign = TextAlign.Center
                    )
                    Spacer(modifier = Modifier.height(12.dp))
                    // No bitmap is passed here, only text, and the address itself serves as the
                    // clipboard label. The brightness toggle from ReceiveScreen is threaded
                    // through so this card and the on-chain card drive the same boost.
                    QrDisplayCard(
                        text = lightningAddress,
                        qrContentDescription = strings.lightningAddressQrCode,
                        label = strings.lightningAddressLabel,
                        shareTitle = strings.shareLightningAddress,
                        copyClipboardLabel = lightningAddress,
                        brightnessOn = brightnessOn,
                        onToggleBrightness = onToggleBrightness
                    )
                }
            }
        }

        // Any step value other than 2 falls through to the amount keypad, so step 1 and any
        // unexpected value behave the same.
        when (step) {
            2 -> {
                // In memo mode the generic onConfirm is a no-op, and confirmation arrives through
                // onReceiveConfirm with the memo. Going back only sets step to 1; the stored
                // amount stays until the next confirm overwrites it.
                AmountKeypadScreen(
                    strings = strings,
                    actionLabel = strings.next,
                    onConfirm = { _, _ -> },
                    onBack = { step = 1 },
                    memoMode = true,
                    confirmedAmountText = confirmedAmountText,
                    confirmedUnit = confirmedUnit,
                    onReceiveConfirm = { memo ->
                        onCreateInvoice(confirmedSats, memo)
                    },
                    modifier = Modifier
                )
            }

            else -> {
                // Stores the entered text and unit before advancing, so confirmedSats is
                // recomputed from them on the recomposition that shows the memo step. Back does
                // nothing here because this is the first step.
                AmountKeypadScreen(
                    strings = strings,
                    actionLabel = strings.next,
                    onConfirm = { text, unit ->
                        confirmedAmountText = text
                        confirmedUnit = unit
                        step = 2
                    },
                    onBack = { },
                    modifier = Modifier
                )
            }
        }
    }
}
