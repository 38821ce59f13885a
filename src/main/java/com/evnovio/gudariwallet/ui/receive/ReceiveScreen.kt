/*
 * Renders the wallet's receive flow, choosing a layout from WalletViewModel.receiveState: a
 * two-step amount-then-memo form while idle or waiting for an invoice, a full-screen invoice with
 * QR code, countdown and NFC emulation toggle, an LNURL withdraw confirm sheet, a success view and
 * an error view. Button actions are small top-level functions that call WalletViewModel or
 * NfcViewModel, and several of them reset the receive state to Idle. One brightnessOn flag held by
 * ReceiveScreen is shared by the Lightning address card and the invoice QR, so both toggles stay
 * in step. When the screen leaves the composition, ReceiveScreenDisposable restores the brightness
 * read at first composition, stops NFC emulation and resets the receive state.
 */
package com.evnovio.gudariwallet.ui.receive

import android.app.Activity
import android.view.Window
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.evnovio.gudariwallet.LocalAppStrings
import com.evnovio.gudariwallet.i18n.AppStrings
import com.evnovio.gudariwallet.ui.ReceiveState
import com.evnovio.gudariwallet.ui.WalletViewModel
import com.evnovio.gudariwallet.ui.components.UnitWheelPicker
import com.evnovio.gudariwallet.ui.nfc.NfcViewModel
import com.evnovio.gudariwallet.util.buildUpTaps
import com.evnovio.gudariwallet.util.fiatLabel
import kotlinx.coroutines.delay

/**
 * Entry composable of the receive flow. It collects the view models' flows, owns the brightness
 * and address-visibility flags, and shows either the centred column for the non-invoice states or
 * ReceiveInvoiceContent when an invoice is ready. The two if blocks in the Box test opposite
 * conditions, so exactly one of them draws for each state.
 */
@Composable
fun ReceiveScreen(
    vm: WalletViewModel,
    nfcVm: NfcViewModel,
    onNavigateToPaymentDetail: (String) -> Unit
) {
    val strings = LocalAppStrings.current
    // Drives the whole layout. Each new value recomposes the screen and reruns the two
    // LaunchedEffect blocks keyed on it.
    val state by vm.receiveState.collectAsStateWithLifecycle()
    val lightningAddress by vm.lightningAddress.collectAsStateWithLifecycle()

    // Fiat rate for conversion display
    val fiatSatsPerUnit by vm.fiatSatsPerUnit.collectAsStateWithLifecycle()
    // Passed with fiatSatsPerUnit to every fiatLabel call and to the amount step. Fiat display and
    // the fiat unit choice depend on both being non-null.
    val selectedCurrency by vm.selectedCurrency.collectAsStateWithLifecycle()

    val context = LocalContext.current
    // Requires LocalContext to be an Activity. The cast throws ClassCastException otherwise.
    val window = (context as Activity).window
    // Read once, on first composition, with no key. Later toggles and the final dispose return to
    // this value, not to whatever the window held just before.
    val originalBrightness = remember { window.attributes.screenBrightness }
    // Kept here rather than in the child composables, so the address card and the invoice QR share
    // one toggle and its state survives switching between those layouts.
    var brightnessOn by remember { mutableStateOf(false) }
    // Lives at screen level, so the address card stays open or closed across the
    // Idle/AwaitingInvoice states.
    var showAddress by remember { mutableStateOf(false) }

    // Keyed only on window. That still sees the current brightnessOn, because a lambda capturing a
    // delegated local reads the MutableState at call time instead of a copied value.
    val onToggleBrightness = remember(window) {
        {
            // Must run before the flip on the next line, since toggleBrightness reads the old flag
            // to decide the target brightness.
            toggleBrightness(window, originalBrightness, brightnessOn)
            brightnessOn = !brightnessOn
        }
    }

    // Brightness and NFC handling while this screen is shown, undone on dispose
    DisposableEffect(Unit) { brightnessAndNfcEffect(window, originalBrightness, nfcVm, vm, this) }

    // Stop emulation when the user leaves the invoice screen
    LaunchedEffect(state) {
        // Emulation also stops when the state moves to Idle after cancel or refresh, to
        // PaymentReceived, or to Error.
        if (state !is ReceiveState.InvoiceReady) nfcVm.stopEmulating()
    }

    // Haptic feedback once the screen reaches PaymentReceived
    LaunchedEffect(state) {
        // Keyed on the state value, so the taps run once per PaymentReceived value and not on
        // unrelated recompositions.
        if (state is ReceiveState.PaymentReceived) {
            buildUpTaps(context)
        }
    }

    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {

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

                // Binding the state to the local s gives a stable value that Kotlin can smart-cast
                // in each branch. The delegated state property itself cannot be smart-cast.
                when (val s = state) {
                    is ReceiveState.Idle,
                    is ReceiveState.AwaitingInvoice -> {
                        // Idle and AwaitingInvoice share one layout; isLoading lets it tell the
                        // two apart.
                        ReceiveIdleContent(
                            fiatRate = fiatSatsPerUnit,
                            fiatCurrency = selectedCurrency,
                            lightningAddress = lightningAddress,
                            showAddress = showAddress,
                            onToggleAddress = remember { { showAddress = !showAddress } },
                            brightnessOn = brightnessOn,
                            onToggleBrightness = onToggleBrightness,
                            isLoading = state is ReceiveState.AwaitingInvoice,
                            onCreateInvoice = remember(vm, strings) {
                                { sats: Long, memo: String -> createInvoice(vm, strings, sats, memo) }
                            }
                        )
                    }

                    is ReceiveState.LnurlWithdrawReady -> {
                        // Keyed on s, so a new withdraw offer rebuilds the callback with that
                        // offer's k1, callback and description.
                        val onWithdraw = remember(vm, s, strings) { { sats: Long -> withdrawFromLnurl(vm, s, strings, sats) } }
                        val onDismiss = remember(vm) { { dismissLnurlWithdraw(vm) } }
                        LnurlWithdrawSheet(
                            state     = s,
                            onConfirm = onWithdraw,
                            onDismiss = onDismiss
                        )
                    }

                    is ReceiveState.PaymentReceived -> {
                        val onDone = remember(vm) { { closePaymentReceived(vm) } }
                        // Keyed on s, so the navigation callback always carries the checkingId of
                        // the payment currently shown.
                        val onDetail = remember(onNavigateToPaymentDetail, s) { { openPaymentDetail(onNavigateToPaymentDetail, s) } }
                        ReceiveSuccessContent(
                            amountSats = s.amountSats,
                            memo = s.memo,
                            fiatRate = fiatSatsPerUnit,
                            fiatCurrency = selectedCurrency,
                            onDone = onDone,
                            onDetails = onDetail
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
                                // Shows the generic localized heading, with the view model's own
                                // message text underneath.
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
                                // Retry does not repeat the failed request. It resets to Idle, so
                                // the user starts again from the amount step.
                                val onRetry = remember(vm) { { retryReceive(vm) } }
                                OutlinedButton(onClick = onRetry) { TryAgainButtonLabel(strings) }
                            }
                        }
                    }

                    else -> {}
                }
            }
        }

        // Invoice takes over the whole screen
        if (state is ReceiveState.InvoiceReady) {
            // Needs an explicit cast because the delegated state cannot be smart-cast by the if
            // above. The cast cannot fail, because the surrounding if has just checked the type.
            val invoiceState = state as ReceiveState.InvoiceReady
            // Used as both cancel and new-invoice. Either way the state goes back to Idle and the
            // amount form returns.
            val onRefresh = remember(vm) { { refreshInvoice(vm) } }
            ReceiveInvoiceContent(
                state = invoiceState,
                fiatRate = fiatSatsPerUnit,
                fiatCurrency = selectedCurrency,
                brightnessOn = brightnessOn,
                onToggleBrightness = onToggleBrightness,
                nfcVm = nfcVm,
                onReset = onRefresh
            )
        }
    }
}

// Switches the screen to full brightness, or back to the brightness it had before.
internal fun toggleBrightness(
    window: Window,
    originalBrightness: Float,
    brightnessOn: Boolean
) {
    // Assigning window.attributes back is what makes the window apply the change. Setting
    // screenBrightness on the returned params alone does not update the window.
    window.attributes = window.attributes.apply {
        // brightnessOn is the flag from before the caller flips it, so off goes to full brightness
        // (1f) and on goes back to originalBrightness.
        screenBrightness = if (!brightnessOn) 1f else originalBrightness
    }
}

/**
 * RowScope receiver because it is called from the OutlinedButton content lambda.
 */
@Composable
internal fun RowScope.TryAgainButtonLabel(strings: AppStrings) {
    Text(strings.tryAgain)
}

// Cleans up when the receive screen leaves the composition: brightness is restored even if the
// toggle was never used, emulation stops and the receive state goes back to Idle.
internal fun brightnessAndNfcEffect(
    window: Window,
    originalBrightness: Float,
    nfcVm: NfcViewModel,
    vm: WalletViewModel,
    scope: DisposableEffectScope
): DisposableEffectResult =
    with(scope) { onDispose { ReceiveScreenDisposable(window, originalBrightness, nfcVm, vm).dispose() } }

/**
 * Passes the localized failure text to the view model, which takes it as the message for a failed
 * creation. The remembered lambda in ReceiveScreen is keyed on strings, so a language change
 * passes the new text.
 */
internal fun createInvoice(
    vm: WalletViewModel,
    strings: AppStrings,
    amountSats: Long,
    memo: String
) {
    vm.createInvoice(
        amountSats,
        memo,
        strings.receiveVmFailedToCreateInvoice
    )
}

/**
 * Forwards the LNURL withdraw offer's k1, callback and default description together with the
 * chosen amount, plus three localized messages, one for each failure case the view model tells
 * apart.
 */
internal fun withdrawFromLnurl(
    vm: WalletViewModel,
    state: ReceiveState.LnurlWithdrawReady,
    strings: AppStrings,
    amountSats: Long
) {
    vm.executeWithdraw(
        state.k1,
        state.callback,
        amountSats,
        state.defaultDescription,
        strings.receiveVmFailedToCreateInvoice,
        strings.receiveVmWithdrawRejected,
        strings.receiveVmWithdrawFailed
    )
}

// Dismissing a withdraw, closing the success view, retrying after an error and leaving or renewing
// the shown invoice all go back to Idle.
internal fun dismissLnurlWithdraw(vm: WalletViewModel) = vm.resetReceiveState()
internal fun closePaymentReceived(vm: WalletViewModel) = vm.resetReceiveState()
internal fun retryReceive(vm: WalletViewModel) = vm.resetReceiveState()
internal fun refreshInvoice(vm: WalletViewModel) = vm.resetReceiveState()

/**
 * Navigation needs only the payment's checkingId. Amount and memo are not passed on.
 */
internal fun openPaymentDetail(
    onNavigateToPaymentDetail: (String) -> Unit,
    state: ReceiveState.PaymentReceived
) =
    onNavigateToPaymentDetail(state.checkingId)

/**
 * Idle/AwaitingInvoice layout: a title row with the optional "@" address toggle, the collapsible
 * address card, then step 1 (amount) or step 2 (memo). Both receive states use the same call site
 * in ReceiveScreen, so step and the confirmed amount survive the switch to AwaitingInvoice. They
 * are forgotten once another branch, such as Error, replaces this one.
 */
@Composable
private fun ReceiveIdleContent(
    fiatRate: Double?,
    fiatCurrency: String?,
    lightningAddress: String?,
    showAddress: Boolean,
    onToggleAddress: () -> Unit,
    brightnessOn: Boolean,
    onToggleBrightness: () -> Unit,
    isLoading: Boolean,
    onCreateInvoice: (amountSats: Long, memo: String) -> Unit,
) {
    val strings = LocalAppStrings.current
    // Focus manager and keyboard controller read at the composable level, not inside
    // the lambdas.
    val focusManager = LocalFocusManager.current
    val keyboardController = LocalSoftwareKeyboardController.current
    // `remember` with inputs: the lambda is recreated when showAddress (or the
    // other captured values) changes, so it never uses a stale value.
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
    // The confirmed text and unit are set together by onNext just before step becomes
    // 2, so step 2 never reads stale values.
    var confirmedAmountText by remember { mutableStateOf("") }
    var confirmedUnit by remember { mutableStateOf(AmountUnit.SATS) }

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Spacer(modifier = Modifier.height(8.dp))
        // Header row. The "@" button appears only when the wallet has a Lightning address, so it
        // cannot open an empty card.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(strings.receive, style = MaterialTheme.typography.headlineSmall)
            if (lightningAddress != null) {
                IconButton(onClick = onToggleAddressWithDismiss) {
                    addressIconContent(showAddress = showAddress)
                }
            }
        }
        // Uses the same condition as the spacer below. The card animates in and out, while the
        // spacer appears and disappears at once.
        AnimatedVisibility(visible = showAddress && lightningAddress != null) {
            lightningAddressContent(
                lightningAddress = lightningAddress,
                strings = strings,
                brightnessOn = brightnessOn,
                onToggleBrightness = onToggleBrightness,
                scope = this,
            )
        }
        if (showAddress && lightningAddress != null) {
            Spacer(modifier = Modifier.height(16.dp))
        }

        // Any step other than 1 shows the memo step. Only onNext sets 2 and only onBack sets 1.
        when (step) {
            1 -> AmountStepContent(
                fiatRate = fiatRate,
                fiatCurrency = fiatCurrency,
                addressShowing = showAddress,
                onCollapseAddress = onToggleAddressWithDismiss,
                onNext = { amountText, unit ->
                    confirmedAmountText = amountText
                    confirmedUnit = unit
                    step = 2
                },
            )
            else -> {
                val amountSats = when (confirmedUnit) {
                    AmountUnit.SATS -> confirmedAmountText.toDouble().toLong()
                    AmountUnit.FIAT -> ((confirmedAmountText.toDouble()) * (fiatRate ?: 1.0)).toLong()
                }
                // Recomputed on each recomposition, so the fiat hint follows rate changes while
                // the memo step is open.
                val currentFiatLabel = fiatLabel(amountSats, fiatRate, fiatCurrency)

                // The invoice callback captures amountSats from this composition, so the invoice
                // uses the amount shown above the memo field.
                MemoStepContent(
                    confirmedSats = amountSats,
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

// Dismiss the keyboard before revealing the address card
private fun toggleAddressAndDismissKeyboard(
    showAddress: Boolean,
    keyboardController: SoftwareKeyboardController?,
    focusManager: FocusManager,
    onToggleAddress: () -> Unit,
) {
    // The keyboard is dismissed only when revealing the card. Collapsing it, for example when the
    // amount field gains focus, keeps the keyboard up.
    if (!showAddress) {
        keyboardController?.hide()
        focusManager.clearFocus()
    }
    onToggleAddress()
}

// The "@" toggle of the Lightning address card.
@Composable
private fun addressIconContent(showAddress: Boolean) {
    Text(
        text = "@",
        style = MaterialTheme.typography.titleLarge,
        fontWeight = FontWeight.Bold,
        color = if (showAddress) MaterialTheme.colorScheme.primary
        else MaterialTheme.colorScheme.onSurfaceVariant
    )
}

// The wallet's Lightning address with its QR, shown inside the toggle's AnimatedVisibility.
@Composable
private fun lightningAddressContent(
    lightningAddress: String?,
    strings: AppStrings,
    brightnessOn: Boolean,
    onToggleBrightness: () -> Unit,
    scope: AnimatedVisibilityScope,
) {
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
            QrDisplayCard(
                content = lightningAddress,
                contentDescription = strings.lightningAddressQrCode,
                clipLabel = strings.lightningAddressLabel,
                shareTitle = strings.shareLightningAddress,
                textToCopy = lightningAddress,
                brightnessOn = brightnessOn,
                onToggleBrightness = onToggleBrightness
            )
        }
    }
}

/**
 * Amount entry with a sats/fiat unit wheel. It validates the text and hands the trimmed text and
 * unit to onNext, which leaves the conversion to sats to the caller. Local text, error and unit
 * are remembered here, so going back from the memo step starts with an empty field.
 */
@Composable
private fun AmountStepContent(
    fiatRate: Double?,
    fiatCurrency: String?,
    addressShowing: Boolean,
    onCollapseAddress: () -> Unit,
    onNext: (String, AmountUnit) -> Unit,
) {
    val strings = LocalAppStrings.current
    // The fiat unit is offered only when both rate and currency are known. Otherwise the wheel
    // lists just sats.
    val showFiatToggle = fiatRate != null && fiatCurrency != null
    var amountText by remember { mutableStateOf("") }
    var amountError by remember { mutableStateOf<String?>(null) }
    var activeUnit  by remember { mutableStateOf(AmountUnit.SATS) }

    // True only for a number above zero. "0", "" and "." all give false.
    val amountValid = amountText.trim().toDoubleOrNull()?.let { it > 0.0 } == true

    // A SATS entry shows its fiat equivalent. A FIAT entry shows its sats equivalent: 0.5 at 2000
    // sats per unit gives "≈ " plus amountDisplaySats(1000). The !! holds because showFiatToggle
    // already required fiatRate to be non-null.
    val conversionLabel = remember(amountText, activeUnit, fiatRate, fiatCurrency) {
        if (!showFiatToggle) null else amountText.trim().toDoubleOrNull()?.let { amt ->
            when (activeUnit) {
                AmountUnit.SATS -> fiatLabel(amt.toLong(), fiatRate, fiatCurrency)
                AmountUnit.FIAT -> "≈ ${strings.amountDisplaySats((amt * fiatRate!!).toLong())}"
            }
        }
    }

    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Amount field + unit wheel on the same row
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Input is filtered to digits plus the first '.' only. For example, "1.2.3a" becomes
            // "1.23". Any edit clears the error.
            OutlinedTextField(
                value = amountText,
                onValueChange = { newValue ->
                    amountText = newValue.filterIndexed { i, c ->
                        c.isDigit() || (c == '.' && newValue.indexOf('.') == i)
                    }
                    amountError = null
                },
                label = null,
                placeholder = { Text(if (showFiatToggle && activeUnit == AmountUnit.FIAT) "0.00" else "0", fontFamily = FontFamily.Monospace, color = Color(0xFF888888)) },
                isError = amountError != null,
                supportingText = when {
                    // The outer braces are the when branch and the inner ones the composable slot.
                    // An error takes priority over the conversion hint.
                    amountError != null -> { { Text(amountError!!) } }
                    conversionLabel != null -> { { Text(conversionLabel) } }
                    else -> null
                },
                singleLine = true,
                textStyle = LocalTextStyle.current.copy(
                    fontFamily = FontFamily.Monospace,
                    textAlign  = TextAlign.End,
                ),
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Decimal,
                    imeAction    = ImeAction.Done,
                ),
                keyboardActions = KeyboardActions(onDone = {
                    if (amountValid) { amountError = null; onNext(amountText.trim(), activeUnit) }
                    else amountError = strings.enterValidAmount
                }),
                modifier = Modifier
                    .weight(1f)
                    .onFocusChanged { f -> if (addressShowing && f.isFocused) onCollapseAddress() },
            )
            // fiatCurrency!! is only reached when showFiatToggle is true. Changing unit clears the
            // text, so a number typed as sats is never read as fiat or the reverse.
            UnitWheelPicker(
                units         = if (showFiatToggle) listOf(strings.sats, fiatCurrency!!) else listOf(strings.sats),
                selectedIndex = if (activeUnit == AmountUnit.SATS) 0 else 1,
                onIndexSelected = { i ->
                    activeUnit = if (i == 0) AmountUnit.SATS else AmountUnit.FIAT
                    amountText = ""
                },
                modifier      = Modifier.width(64.dp),
            )
        }

        // Enabled for any non-blank text, so an entry like "0" is still rejected on click with
        // enterValidAmount.
        OutlinedButton(
            onClick = {
                if (amountValid) { onNext(amountText.trim(), activeUnit) }
                else amountError = strings.enterValidAmount
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = amountText.isNotBlank(),
        ) {
            Text(strings.next)
        }

    }
}

// Memo step: shows the amount, a memo field, a create-invoice button and a back button.
@Composable
private fun MemoStepContent(
    confirmedSats: Long,
    fiatLabel: String?,
    isLoading: Boolean,
    onCreateInvoice: (String) -> Unit,
    onBack: () -> Unit,
) {
    val strings = LocalAppStrings.current
    var memo by remember { mutableStateOf("") }

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start
    ) {
        AmountDisplay(amountSats = confirmedSats, fiatLabel = fiatLabel)

        OutlinedTextField(
            value = memo,
            onValueChange = { memo = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(strings.memoOptional) },
            placeholder = { Text(strings.memoPlaceholder) },
            singleLine = true
        )

        // isLoading comes from AwaitingInvoice, so the bar shows while the view model is creating
        // the invoice.
        if (isLoading) {
            LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
        }

        // Disabled while loading, so repeated taps cannot send several create requests. The memo
        // is trimmed, so a blank memo is sent as an empty string.
        Button(
            onClick = { onCreateInvoice(memo.trim()) },
            modifier = Modifier.fillMaxWidth(),
            enabled = !isLoading
        ) {
            Text(if (isLoading) strings.creatingInvoice else strings.createInvoice)
        }

        TextButton(onClick = onBack, modifier = Modifier.fillMaxWidth()) {
            Text(strings.back)
        }
    }
}

/**
 * Full-screen invoice view: amount, memo, QR card with copy, share, brightness and NFC controls, a
 * live expiry countdown and a cancel/new-invoice button. Expiry is derived on the device from
 * state.expiresAt, which is compared with the clock in Unix seconds.
 */
@Composable
private fun ReceiveInvoiceContent(
    state: ReceiveState.InvoiceReady,
    fiatRate: Double?,
    fiatCurrency: String?,
    brightnessOn: Boolean,
    onToggleBrightness: () -> Unit,
    nfcVm: NfcViewModel,
    onReset: () -> Unit,
) {
    val strings = LocalAppStrings.current
    // The State object is kept, not just its value, so the NFC click handler can read the current
    // value when it runs.
    val isEmulatingState = nfcVm.isNfcEmulating.collectAsStateWithLifecycle()
    val isEmulating by isEmulatingState

    // Starts from the remaining seconds and is clamped at zero, so an invoice that is already
    // expired shows the expired layout at once.
    var secondsLeft by remember {
        mutableLongStateOf((state.expiresAt - System.currentTimeMillis() / 1000).coerceAtLeast(0))
    }
    // Refresh the remaining time once per second until the invoice expires.
    LaunchedEffect(state.expiresAt) {
        // The loop ends when secondsLeft reaches 0. An invoice that opens already expired starts
        // no ticking.
        while (secondsLeft > 0) {
            delay(1_000)
            secondsLeft = (state.expiresAt - System.currentTimeMillis() / 1000).coerceAtLeast(0)
        }
    }
    // Expiry switches the status row to the error text, turns the reset button into "new invoice",
    // and disables NFC emulation.
    val isExpired = secondsLeft == 0L
    // Minutes and zero-padded seconds. For example, 125 seconds gives "2:05" and 9 seconds gives
    // "0:09".
    val expiryStr = "%d:%02d".format(secondsLeft / 60, secondsLeft % 60)

    val fiat = fiatLabel(state.amountSats, fiatRate, fiatCurrency)

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 24.dp, vertical = 16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        AmountDisplay(amountSats = state.amountSats, fiatLabel = fiat)

        // A blank memo takes no space. The memo is shown as given, with no trimming here.
        if (state.memo.isNotBlank()) {
            Text(
                text = state.memo,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
        }

        // Bech32 invoices are case-insensitive, so the QR gets the uppercase form, while copy and
        // share use state.bolt11 unchanged.
        val invoiceUppercase = state.bolt11.uppercase()
        // Recreated on each recomposition. It reads emulation status through the State at click
        // time, not through the isEmulating value captured here.
        val onEmulateClick: () -> Unit = { toggleEmulation(nfcVm, state, isEmulatingState) }

        // The two weight(1f) modifiers let the card and the QR inside it take the leftover height
        // of their columns. nfcEnabled turns off the NFC control once the countdown hits zero.
        QrDisplayCard(
            content = invoiceUppercase,
            contentDescription = strings.lightningInvoiceQrCode,
            clipLabel = strings.invoiceLabel,
            shareTitle = strings.shareInvoice,
            textToCopy = state.bolt11,
            brightnessOn = brightnessOn,
            onToggleBrightness = onToggleBrightness,
            isNfcEmulating = isEmulating,
            onToggleNfc = onEmulateClick,
            nfcEnabled = !isExpired,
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
            // Before expiry the row shows a spinner, the waiting text and the countdown. After
            // expiry it shows only the expired text in the error color.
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

        // The same callback serves both cancel (while the invoice is active) and a new invoice
        // (after expiry).
        TextButton(onClick = onReset, modifier = Modifier.fillMaxWidth()) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                // The icon follows the same isExpired switch as the label: refresh with "new
                // invoice", close with "cancel".
                Icon(
                    if (isExpired) Icons.Default.Refresh else Icons.Default.Close,
                    contentDescription = null,
                    modifier = Modifier.size(16.dp),
                )
                InvoiceActionLabel(isExpired, strings)
            }
        }
    }
}

/**
 * Reads .value directly, so the click handler gets the current emulation flag instead of the one
 * captured at composition.
 */
private fun readEmulating(isEmulating: State<Boolean>): Boolean = isEmulating.value

// Stops NFC emulation if it is running, otherwise starts emulating the invoice as a lightning: URI.
private fun toggleEmulation(
    nfcVm: NfcViewModel,
    state: ReceiveState.InvoiceReady,
    isEmulating: State<Boolean>
) {
    // Emulation payload is the invoice with a "lightning:" scheme prefix, in its original case,
    // not the uppercase QR form.
    if (readEmulating(isEmulating)) nfcVm.stopEmulating()
    else nfcVm.startEmulating("lightning:${state.bolt11}")
}

/**
 * RowScope receiver because it sits in the icon row inside the TextButton.
 */
@Composable
internal fun RowScope.InvoiceActionLabel(isExpired: Boolean, strings: AppStrings) {
    Text(if (isExpired) strings.newInvoice else strings.cancel)
}

/**
 * Success view. The fiat line and memo are optional: the memo shows only when it is non-null and
 * not blank, and fiatLabel gets the current rate at display time.
 */
@Composable
private fun ReceiveSuccessContent(
    amountSats: Long,
    memo: String?,
    fiatRate: Double?,
    fiatCurrency: String?,
    onDone: () -> Unit,
    onDetails: () -> Unit
) {
    val strings = LocalAppStrings.current
    val fiatLabel = fiatLabel(amountSats, fiatRate, fiatCurrency)
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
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

// ── LUD-03 withdraw confirm sheet ──────────────────────────────────────────

@Composable
private fun LnurlWithdrawSheet(
    state: ReceiveState.LnurlWithdrawReady,
    onConfirm: (Long) -> Unit,
    onDismiss: () -> Unit,
) {
    // s holds the localized strings for the whole sheet and is passed to each label helper.
    val s = LocalAppStrings.current
    // Equal bounds mean the service allows only one amount, so a read-only row replaces the text
    // field.
    val fixedAmount = state.minSats == state.maxSats
    // Prefilled with the maximum. It is not keyed on state, so the text stays as typed across
    // recompositions of this sheet.
    val amountText = remember { mutableStateOf(state.maxSats.toString()) }
    val amountError = remember { mutableStateOf<String?>(null) }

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
                // The card is shown only when the description is not blank. The same description
                // is later passed as the invoice description in withdrawFromLnurl.
                DescriptionLine(state)
            }
        }

        // Amount: fixed range -> read-only; else user-editable within min..max.
        if (fixedAmount) {
            Card(colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.secondaryContainer)) {
                // Shows maxSats, which equals minSats in this branch.
                AmountRow(s, state)
            }
        } else {
            // Number keyboard, but the text is not filtered. Any non-integer text is caught by
            // validateAmount on confirm.
            OutlinedTextField(
                value = readAmountText(amountText),
                onValueChange = { updateAmountText(amountText, amountError, it) },
                modifier = Modifier.fillMaxWidth(),
                label = { AmountLabel(s) },
                supportingText = { AmountErrorOrRange(s, state, amountError) },
                isError = readAmountError(amountError) != null,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                singleLine = true,
            )
        }

        // Takes the remaining height, so the confirm and cancel buttons sit at the bottom of the
        // sheet.
        Spacer(Modifier.weight(1f))
        // validateAmount checks the range on confirm; onConfirm only ever receives a value within
        // minSats..maxSats.
        Button(
            onClick = { confirmWithdraw(fixedAmount, state, onConfirm, s, amountText, amountError) },
            modifier = Modifier.fillMaxWidth(),
        ) {
            // A fixed amount shows the amount on the button. An editable one uses the generic
            // withdraw label.
            ConfirmButtonLabel(fixedAmount, s, state)
        }
        TextButton(onClick = onDismiss, modifier = Modifier.fillMaxWidth()) { CancelButtonLabel(s) }
    }
}

/**
 * Small accessors around the sheet's MutableState holders, so the non-composable helpers below can
 * read and write them.
 */
internal fun readAmountText(amountText: MutableState<String>): String = amountText.value

internal fun setAmountText(amountText: MutableState<String>, value: String) { amountText.value = value }

internal fun readAmountError(amountError: MutableState<String?>): String? = amountError.value

internal fun setAmountError(amountError: MutableState<String?>, value: String?) { amountError.value = value }

// Returns the entered amount when it is within range, otherwise sets the error message and returns null.
internal fun validateAmount(
    strings: AppStrings,
    state: ReceiveState.LnurlWithdrawReady,
    amountText: MutableState<String>,
    amountError: MutableState<String?>,
): Long? {
    // Checks run in this order: unparsable or not above zero, below minSats, above maxSats. For
    // example, with a range of 100..1000, "abc" gives enterValidAmount, "50" gives
    // minimumSats(100), "5000" gives maximumSats(1000), and "500" clears the error and returns
    // 500.
    val sats = readAmountText(amountText).trim().toLongOrNull()
    return if (sats == null || sats <= 0) {
        setAmountError(amountError, strings.enterValidAmount); null
    } else if (sats < state.minSats) {
        setAmountError(amountError, strings.minimumSats(state.minSats)); null
    } else if (sats > state.maxSats) {
        setAmountError(amountError, strings.maximumSats(state.maxSats)); null
    } else { setAmountError(amountError, null); sats }
}

@Composable
internal fun ColumnScope.DescriptionLine(state: ReceiveState.LnurlWithdrawReady) {
    Text(state.defaultDescription, modifier = Modifier.padding(12.dp), style = MaterialTheme.typography.bodyMedium)
}

@Composable
internal fun ColumnScope.AmountRow(strings: AppStrings, state: ReceiveState.LnurlWithdrawReady) {
    // Label on the left and amount on the right, using the on-secondary-container color to match
    // the card.
    Row(modifier = Modifier.fillMaxWidth().padding(16.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
        Text(strings.amount, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSecondaryContainer)
        Text(strings.withdrawButtonAmount(state.maxSats), style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.onSecondaryContainer)
    }
}

// Stores the new amount text and clears any previous error.
internal fun updateAmountText(
    amountText: MutableState<String>,
    amountError: MutableState<String?>,
    newText: String,
) {
    // Clearing the error on each edit hides the error text while typing. The range hint shows
    // again until the next confirm.
    setAmountText(amountText, newText)
    setAmountError(amountError, null)
}

@Composable
internal fun AmountLabel(strings: AppStrings) { Text(strings.amountInSats) }

@Composable
internal fun AmountErrorOrRange(
    strings: AppStrings,
    state: ReceiveState.LnurlWithdrawReady,
    amountError: MutableState<String?>,
) {
    // An error replaces the range hint until the next edit clears it.
    if (readAmountError(amountError) != null) Text(readAmountError(amountError)!!, color = MaterialTheme.colorScheme.error)
    else Text(strings.satsRange(state.minSats, state.maxSats))
}

/**
 * Runs when confirm is tapped. A fixed amount skips validation and sends maxSats. Otherwise
 * onConfirm runs only if validateAmount returns a value, and on a null result the error it set is
 * shown instead.
 */
internal fun confirmWithdraw(
    fixedAmount: Boolean,
    state: ReceiveState.LnurlWithdrawReady,
    onConfirm: (Long) -> Unit,
    strings: AppStrings,
    amountText: MutableState<String>,
    amountError: MutableState<String?>,
) {
    val sats = if (fixedAmount) state.maxSats else validateAmount(strings, state, amountText, amountError)
    if (sats != null) onConfirm(sats)
}

@Composable
internal fun RowScope.ConfirmButtonLabel(
    fixedAmount: Boolean,
    strings: AppStrings,
    state: ReceiveState.LnurlWithdrawReady,
) {
    // Matches the read-only amount row, so a fixed withdraw names its amount on the button.
    Text(if (fixedAmount) strings.withdrawButtonAmount(state.maxSats) else strings.withdrawButton)
}

@Composable
internal fun RowScope.CancelButtonLabel(strings: AppStrings) { Text(strings.cancel) }

/**
 * Cleanup object returned from the screen's DisposableEffect. It holds everything it needs as
 * constructor values, so dispose does not depend on composition state.
 */
class ReceiveScreenDisposable(
    private val window: Window,
    private val originalBrightness: Float,
    private val nfcVm: NfcViewModel,
    private val vm: WalletViewModel,
) : DisposableEffectResult {
    /**
     * Sets the brightness back even when the toggle was never used. The value written is the one
     * ReceiveScreen read at first composition.
     */
    override fun dispose() {
        val params = window.attributes
        params.screenBrightness = originalBrightness
        // The params must be assigned back for the restored brightness to take effect on the
        // window.
        window.attributes = params
        // Stops emulation in case the screen closes while an invoice is still being emulated.
        nfcVm.stopEmulating()
        // Leaving the screen drops any pending invoice, withdraw, success or error, so the next
        // visit starts at Idle.
        vm.resetReceiveState()
    }
}
