package com.evnovio.gudariwallet.ui.send

import androidx.compose.runtime.DisposableEffectResult
import com.evnovio.gudariwallet.ui.WalletViewModel

/**
 * Resets [WalletViewModel]'s send state when the Send screen's
 * `DisposableEffect` is disposed.
 */
internal class ResetSendStateOnDispose(
    private val vm: WalletViewModel,
) : DisposableEffectResult {
    override fun dispose() {
        // Runs whenever the effect leaves composition or restarts on changed keys.
        vm.resetSendState()
    }
}
