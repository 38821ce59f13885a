package com.evnovio.gudariwallet.util

/**
 * The recipient shown for an LNURL-pay: the Lightning address itself when [lnurl] is one
 * (`user@domain`), otherwise the [domain] of its callback.
 */
fun payingToLabel(lnurl: String, domain: String): String =
    if (SendInputDetector.detect(lnurl) == SendInputType.LightningAddress) lnurl.trim() else domain
