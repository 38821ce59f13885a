/*
 * Bundles an LnurlPayRes, the lnurl string and an amount; comment defaults to null when the caller
 * omits it.
 */
package com.evnovio.gudariwallet.api

data class PayLnurlRequest(
    val res: LnurlPayRes,
    val lnurl: String,
    val amount: Long,
    val comment: String? = null
)
