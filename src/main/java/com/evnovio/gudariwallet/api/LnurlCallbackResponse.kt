package com.evnovio.gudariwallet.api

/**
 * Reply of an LNURL-pay callback: the invoice in pr, or status "ERROR" with a reason. Every field
 * has a default, so a missing pr reads as "" rather than null.
 */
data class LnurlCallbackResponse(
    val status: String? = null,
    val reason: String? = null,
    val pr: String = ""
)
