/*
 * Puts the payment's paymentHash on the clipboard as plain text labelled "Payment Hash"; it must
 * be called from a coroutine because setClipEntry suspends.
 */
package com.evnovio.gudariwallet.ui.history

import android.content.ClipData
import androidx.compose.ui.platform.ClipEntry
import androidx.compose.ui.platform.Clipboard
import com.evnovio.gudariwallet.api.PaymentRecord

internal suspend fun copyPaymentHash(clipboard: Clipboard, payment: PaymentRecord) {
    clipboard.setClipEntry(ClipEntry(ClipData.newPlainText("Payment Hash", payment.paymentHash)))
}
