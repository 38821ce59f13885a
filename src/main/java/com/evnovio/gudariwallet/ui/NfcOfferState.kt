/*
 * Either nothing detected, or a detected raw string with its send input type.
 */
package com.evnovio.gudariwallet.ui

import com.evnovio.gudariwallet.util.SendInputType

sealed interface NfcOfferState {
    data object None : NfcOfferState
    data class Detected(val raw: String, val inputType: SendInputType) : NfcOfferState
}
