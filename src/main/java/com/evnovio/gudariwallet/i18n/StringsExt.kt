package com.evnovio.gudariwallet.i18n

/**
 * Returns the translated display label for a payment status value,
 * compared case-insensitively.
 */
fun AppStrings.paymentStatusLabel(status: String): String = when (status.lowercase()) {
    "success" -> statusSuccess
    "pending" -> statusPending
    "failed"  -> statusFailed
    else      -> statusUnknown
}
