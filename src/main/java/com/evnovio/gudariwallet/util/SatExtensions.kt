package com.evnovio.gudariwallet.util

/**
 * Division truncates toward zero, so 1_999 msat gives 1 sat.
 */
val Long.msatToSat: Long get() = this / WalletConstants.MSAT_PER_SAT
val Long.satToMsat: Long get() = this * WalletConstants.MSAT_PER_SAT

/** Fee in parts-per-million. Returns null when amountMsat is 0. */
fun feePpm(amountMsat: Long, feeMsat: Long): Long? =
    if (amountMsat == 0L) null
    else 1_000_000L * feeMsat / amountMsat

/** Human-readable label for a routing hop's base fee component. */
fun baseFeeLabel(baseFeeMsat: Long): String {
    // For example, 1_500 msat gives "1 sat + 500 msat" and 2_000 msat gives "2 sat".
    val sat = baseFeeMsat / WalletConstants.MSAT_PER_SAT
    val msat = baseFeeMsat % WalletConstants.MSAT_PER_SAT
    return when {
        sat > 0 && msat > 0 -> "$sat sat + $msat msat"
        sat > 0             -> "$sat sat"
        msat > 0            -> "$msat msat"
        else                -> "0"
    }
}
