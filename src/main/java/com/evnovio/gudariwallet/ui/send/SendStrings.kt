package com.evnovio.gudariwallet.ui.send

import com.evnovio.gudariwallet.i18n.AppStrings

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

/** Builds the send flow's strings from AppStrings' `sendVm*` fields. */
fun AppStrings.toSendStrings() = SendStrings(
    lnurlAuthNotSupported = sendVmLnurlAuthNotSupported,
    unrecognisedInput = sendVmUnrecognisedInput,
    paymentFailed = sendVmPaymentFailed,
    couldNotFetchInvoice = sendVmCouldNotFetchInvoice,
    couldNotDecodeInvoice = sendVmCouldNotDecodeInvoice,
    onChainNotSupported = sendVmOnChainNotSupported,
    channelRequestNotSupported = sendVmChannelRequestNotSupported,
    couldNotResolveAddress = sendVmCouldNotResolveAddress,
    emptyResponse = sendVmEmptyResponse,
    unsupportedType = sendVmUnsupportedType,
    paymentFailedRescan = sendVmPaymentFailedRescan,
    authFailed = sendVmAuthFailed,
)
