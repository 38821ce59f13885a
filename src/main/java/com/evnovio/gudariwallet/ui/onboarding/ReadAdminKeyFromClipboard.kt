package com.evnovio.gudariwallet.ui.onboarding

import androidx.compose.ui.platform.Clipboard

/**
 * Reads the text of the first clipboard item, if any, and passes it to [onAdminKey].
 */
internal suspend fun readAdminKeyFromClipboard(
    clipboard: Clipboard,
    onAdminKey: (String) -> Unit,
) {
    // A null at any step of the chain means onAdminKey is never called.
    clipboard.getClipEntry()?.clipData?.getItemAt(0)?.text?.toString()?.let(onAdminKey)
}
