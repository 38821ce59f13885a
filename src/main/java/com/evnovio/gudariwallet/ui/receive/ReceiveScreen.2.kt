package com.evnovio.gudariwallet.ui.receive

import android.view.Window
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.evnovio.gudariwallet.i18n.AppStrings
import com.evnovio.gudariwallet.ui.ReceiveState
import com.evnovio.gudariwallet.ui.WalletViewModel
import com.evnovio.gudariwallet.ui.nfc.NfcViewModel

private fun currentReceiveState(receiveState: State<ReceiveState>) = receiveState.value
private fun lightningAddress(lightningAddress: State<String>) = lightningAddress.value
private fun fiatRate(fiatRate: State<Double?>) = fiatRate.value
private fun fiatCurrency(fiatCurrency: State<String>) = fiatCurrency.value
private fun brightnessOn(brightnessOn: MutableState<Boolean>) = brightnessOn.value
private fun setBrightnessOn(brightnessOn: MutableState<Boolean>, value: Boolean) { brightnessOn.value = value }
private fun setShowAddress(showAddress: MutableState<Boolean>, value: Boolean) { showAddress.value = value }
private fun showAddress(showAddress: MutableState<Boolean>) = showAddress.value

// Switches the screen to full brightness, or back to the brightness it had before.
internal fun toggleBrightness(
    window: Window,
    originalBrightness: Float,
    brightnessOn: MutableState<Boolean>
) {
    // The attributes object must be assigned back to the window for the new brightness to take
    // effect.
    window.attributes = window.attributes.apply {
        // This reads the flag before line 34 flips it, so off goes to full brightness (1f) and on
        // goes back to originalBrightness.
        screenBrightness = if (!brightnessOn(brightnessOn)) 1f else originalBrightness
    }
    setBrightnessOn(brightnessOn, !brightnessOn(brightnessOn))
}

@Composable
internal fun RowScope.TryAgainLabel(strings: com.evnovio.gudariwallet.i18n.AppStrings) {
    Text(strings.tryAgain)
}

// Cleans up when the receive screen leaves the composition.
internal fun DisposableEffectScope.receiveEffect(
    window: Window,
    originalBrightness: Float,
    nfcVm: NfcViewModel,
    vm: WalletViewModel
) =
    onDispose {
        // Brightness is restored on dispose even if the toggle was never used, so leaving the
        // screen never keeps it at full.
        window.attributes = window.attributes.apply {
            screenBrightness = originalBrightness
        }
        nfcVm.disableNdefDispatch()
        vm.resetReceiveState()
    }

internal fun toggleShowAddress(showAddress: MutableState<Boolean>) {
    setShowAddress(showAddress, !showAddress(showAddress))
}

internal fun createInvoiceFromMemo(
    vm: WalletViewModel,
    strings: com.evnovio.gudariwallet.i18n.AppStrings,
    amountSats: Long,
    memo: String
) {
    // The localized failure text goes to the view model to show if creation fails.
    vm.createInvoice(
        amountSats,
        memo,
        strings.receiveVmFailedToCreateInvoice
    )
}

internal fun executeLnurlWithdraw(
    vm: WalletViewModel,
    state: ReceiveState,
    strings: com.evnovio.gudariwallet.i18n.AppStrings,
    amountSats: Long
) {
    // The cast throws unless the state is LnurlWithdrawReady, so only call this while the screen
    // shows a ready withdraw.
    vm.executeWithdraw(
        (state as ReceiveState.LnurlWithdrawReady).k1,
        state.callback,
        amountSats,
        state.defaultDescription,
        strings.receiveVmFailedToCreateInvoice,
        strings.receiveVmWithdrawRejected,
        strings.receiveVmWithdrawFailed
    )
}

internal fun resetReceive(vm: WalletViewModel) = vm.resetReceiveState()

/**
 * The cast throws unless the state is PaymentReceived.
 */
internal fun navigateToReceivedPayment(
    onNavigateToPaymentDetail: (String) -> Unit,
    state: ReceiveState
) =
    onNavigateToPaymentDetail((state as ReceiveState.PaymentReceived).checkingId)
