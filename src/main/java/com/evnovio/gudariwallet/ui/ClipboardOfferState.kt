package com.evnovio.gudariwallet.ui

import com.evnovio.gudariwallet.util.SendInputType

/**
 * Clipboard observer result.
 */
sealed interface ClipboardOfferState {
    /** Clipboard cleared or contains nothing recognizable. */
    data object None : ClipboardOfferState
    /** Clipboard contains a recognized payment input of the given type. */
    data class Detected(val raw: String, val inputType: SendInputType) : ClipboardOfferState
}
