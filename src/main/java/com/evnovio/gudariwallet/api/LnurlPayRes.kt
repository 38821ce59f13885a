package com.evnovio.gudariwallet.api

/**
 * The LNURL-pay fields of a scanned [LnurlScanResponse], sent back to the server inside
 * [PayLnurlRequest] so it can run the callback itself. Property names are the JSON keys.
 */
data class LnurlPayRes(
    val tag: String?,
    val callback: String?,
    val minSendable: Long?,
    val maxSendable: Long?,
    val metadata: String?,
    val commentAllowed: Int?,
    val allowsNostr: Boolean?,
    val nostrPubkey: String?
)
