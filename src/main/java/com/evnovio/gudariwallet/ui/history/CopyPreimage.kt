/*
 * Puts the payment's preimage on the clipboard as plain text labelled "Preimage"; it must be
 * called from a coroutine because setClipEntry suspends.
 */
package com.evnovio.gudariwallet.ui.history

import android.content.ClipData
import androidx.compose.ui.platform.ClipEntry
import androidx.compose.ui.platform.Clipboard
import com.evnovio.gudariwallet.api.PaymentRecord

internal suspend fun copyPreimage(clipboard: Clipboard, payment: PaymentRecord) {
    clipboard.setClipEntry(ClipEntry(ClipData.newPlainText("Preimage", payment.preimage)))
}
