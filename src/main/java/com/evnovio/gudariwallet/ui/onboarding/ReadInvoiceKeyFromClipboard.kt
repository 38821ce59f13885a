package com.evnovio.gudariwallet.ui.onboarding

import androidx.compose.ui.platform.Clipboard

/**
 * Reads the text of the first clipboard item, if any, and passes it to [onInvoiceKey].
 */
internal suspend fun readInvoiceKeyFromClipboard(
    clipboard: Clipboard,
    onInvoiceKey: (String) -> Unit,
) {
    // A null at any step of the chain means onInvoiceKey is never called.
    clipboard.getClipEntry()?.clipData?.getItemAt(0)?.text?.toString()?.let(onInvoiceKey)
}
