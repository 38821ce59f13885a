/*
 * Delegates loading one pubkey's connection detail to NwcViewModel.
 */
package com.evnovio.gudariwallet.ui

import com.evnovio.gudariwallet.ui.nwc.NwcViewModel

internal suspend fun loadNwcConnectionDetail(
    nwcVm: NwcViewModel,
    pubkey: String,
) {
    nwcVm.loadConnectionDetail(pubkey)
}
