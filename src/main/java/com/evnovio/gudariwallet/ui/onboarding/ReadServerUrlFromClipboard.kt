package com.evnovio.gudariwallet.ui.onboarding

import androidx.compose.ui.platform.Clipboard

/**
 * Reads the text of the first clipboard item, if any, and passes it to [onBaseUrl].
 */
internal suspend fun readServerUrlFromClipboard(
    clipboard: Clipboard,
    onBaseUrl: (String) -> Unit,
) {
    // A null at any step of the chain means onBaseUrl is never called.
    clipboard.getClipEntry()?.clipData?.getItemAt(0)?.text?.toString()?.let(onBaseUrl)
}
