package com.evnovio.gudariwallet.data

import com.evnovio.gudariwallet.api.LnurlScanResponse

/**
 * Represents the result of a scanned LNURL or Lightning Address.
 */
data class ScannedLnurl(
    val tag: String?,
    val callback: String?,
    val minSats: Long,
    val maxSats: Long,
    val description: String,
    val domain: String,
    val commentAllowed: Int,
    val rawRes: LnurlScanResponse
)
