package com.evnovio.gudariwallet.ui.send

/** Localized strings for the send flow. */
data class SendStrings(
    val lnurlAuthNotSupported: String,
    val unrecognisedInput: String,
    val paymentFailed: String,
    val couldNotFetchInvoice: String,
    val couldNotDecodeInvoice: String,
    val onChainNotSupported: String,
    val channelRequestNotSupported: String,
    val couldNotResolveAddress: String,
    val emptyResponse: String,
    val unsupportedType: (String) -> String,
    val paymentFailedRescan: String,
    val authFailed: (String) -> String,
)
