/*
 * Each emitted Unit triggers a read of the clipboard's first item, which is passed as text to
 * WalletViewModel.
 */
package com.evnovio.gudariwallet.ui

import android.content.ClipboardManager
import android.content.Context

import kotlinx.coroutines.flow.FlowCollector

internal class ClipboardCollector(private val context: Context, private val vm: WalletViewModel) :
    FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        val cm = context.getSystemService(ClipboardManager::class.java)
        // A missing clipboard service or clip gives null text.
        val text = cm?.primaryClip?.getItemAt(0)?.coerceToText(context)?.toString()
        vm.checkClipboard(text)
    }
}
