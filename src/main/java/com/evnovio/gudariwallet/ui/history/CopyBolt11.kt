/*
 * Puts the payment's bolt11 value on the clipboard as plain text labelled "BOLT11"; it must be
 * called from a coroutine because setClipEntry suspends.
 */
package com.evnovio.gudariwallet.ui.history

import android.content.ClipData
import androidx.compose.ui.platform.ClipEntry
import androidx.compose.ui.platform.Clipboard
import com.evnovio.gudariwallet.api.PaymentRecord

internal suspend fun copyBolt11(clipboard: Clipboard, payment: PaymentRecord) {
    clipboard.setClipEntry(ClipEntry(ClipData.newPlainText("BOLT11", payment.bolt11)))
}
