package com.evnovio.gudariwallet.ui.receive

import android.view.Window
import android.view.WindowManager
import androidx.compose.runtime.DisposableEffectResult
import com.evnovio.gudariwallet.ui.WalletViewModel
import com.evnovio.gudariwallet.ui.nfc.NfcViewModel

class ReceiveScreenDisposable(
    private val window: Window,
    private val originalBrightness: Float,
    private val nfcVm: NfcViewModel,
    private val vm: WalletViewModel,
) : DisposableEffectResult {
    override fun dispose() {
        // Reassigning attributes, rather than only mutating them, makes the window apply the
        // restored brightness.
        val params = window.attributes
        params.screenBrightness = originalBrightness
        window.attributes = params
        // Cleanup when the effect is disposed.
        nfcVm.stopEmulating()
        vm.resetReceiveState()
    }
}
