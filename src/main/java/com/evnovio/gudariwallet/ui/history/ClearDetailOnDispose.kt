/*
 * Clears the history view model's detail state by calling vm.clearDetail() when its Compose
 * DisposableEffect is disposed.
 */
package com.evnovio.gudariwallet.ui.history

import androidx.compose.runtime.DisposableEffectResult

class ClearDetailOnDispose(
    private val vm: HistoryViewModel,
) : DisposableEffectResult {
    override fun dispose() {
        vm.clearDetail()
    }
}
