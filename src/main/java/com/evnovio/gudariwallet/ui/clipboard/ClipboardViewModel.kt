/*
 * Decides whether clipboard text should be offered to the user for sending, and publishes the
 * result through clipboardOfferState. checkClipboard trims the text and drops it if it is blank,
 * repeats the last handled text, or matches the wallet's own invoice or address (ignoring case).
 * Otherwise it asks SendInputDetector for a type, and only a known type yields a Detected state.
 * dismissClipboardOffer resets to None but keeps the remembered text, so the same clipboard
 * content is not offered again.
 */
package com.evnovio.gudariwallet.ui.clipboard

import androidx.lifecycle.ViewModel
import com.evnovio.gudariwallet.ui.ClipboardOfferState
import com.evnovio.gudariwallet.util.SendInputDetector
import com.evnovio.gudariwallet.util.SendInputType
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import timber.log.Timber

private const val TAG = "ClipboardViewModel"

class ClipboardViewModel(
    private val ownInvoice: () -> String?,
    private val ownAddress: () -> String?
) : ViewModel() {

    private val _clipboardOfferState = MutableStateFlow<ClipboardOfferState>(ClipboardOfferState.None)
    val clipboardOfferState: StateFlow<ClipboardOfferState> = _clipboardOfferState
    /**
     * Set for text that was offered or skipped as the wallet's own, so rechecking an unchanged
     * clipboard returns early.
     */
    private var lastOfferedClipboard: String? = null

    fun checkClipboard(text: String?) {
        Timber.d("checkClipboard called with: $text")
        val clipboardText = text?.trim()?.takeIf { it.isNotBlank() } ?: return
        if (clipboardText == lastOfferedClipboard) return

        // Skip own invoice
        ownInvoice()?.let { invoice ->
            if (clipboardText.equals(invoice, ignoreCase = true)) {
                Timber.d("Skipping own invoice")
                lastOfferedClipboard = clipboardText
                return
            }
        }

        // Skip own lightning address
        ownAddress()?.let { address ->
            if (clipboardText.equals(address, ignoreCase = true)) {
                Timber.d("Skipping own lightning address")
                lastOfferedClipboard = clipboardText
                return
            }
        }

        val type = SendInputDetector.detect(clipboardText)
        // Unknown text is not remembered, so it is detected again on every call, and the current
        // state stays as it was.
        if (type != SendInputType.Unknown) {
            lastOfferedClipboard = clipboardText
            _clipboardOfferState.value = ClipboardOfferState.Detected(clipboardText, type)
        }
    }

    fun dismissClipboardOffer() {
        _clipboardOfferState.value = ClipboardOfferState.None
    }
}
