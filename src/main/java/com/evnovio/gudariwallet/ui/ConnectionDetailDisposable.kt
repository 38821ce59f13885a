/*
 * Disposal hook that clears NwcViewModel's connection detail when the owning effect leaves
 * composition.
 */
package com.evnovio.gudariwallet.ui

import androidx.compose.runtime.DisposableEffectResult

import com.evnovio.gudariwallet.ui.nwc.NwcViewModel

internal class ConnectionDetailDisposable(private val nwcVm: NwcViewModel) :
    DisposableEffectResult {
    override fun dispose() {
        nwcVm.clearConnectionDetail()
    }
}
