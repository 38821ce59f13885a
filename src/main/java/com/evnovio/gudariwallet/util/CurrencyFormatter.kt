/*
 * Converts sats to fiat by dividing by a sats-per-unit rate, then formats the amount with a
 * currency symbol and a precision that depends on its size. fiatLabel is the null-tolerant entry
 * point; it returns null instead of formatting missing or too-small inputs.
 */
package com.evnovio.gudariwallet.util

import java.util.Locale

fun satsToFiat(sats: Long, satsPerFiat: Double): Double = sats / satsPerFiat

fun formatFiat(amount: Double, currency: String): String {
    val symbol = currencySymbol(currency)
    return when {
        amount == 0.0  -> "${symbol}0.00"
        // The two fixed-precision branches format in the default locale, e.g. 12.5 gives "$12.50"
        // and 0.0567 gives "$0.0567".
        amount >= 1.0  -> "${symbol}${String.format("%.2f", amount)}"
        amount >= 0.01 -> "${symbol}${String.format("%.4f", amount)}"
        else           -> formatSubCent(amount, symbol)
    }
}

fun formatFiatForSats(sats: Long, satsPerFiat: Double, currency: String): String =
    formatFiat(satsToFiat(sats, satsPerFiat), currency)

/**
 * Keeps two significant digits after the leading zeros, e.g. 0.000123 gives decimals "0001230000",
 * firstSig 3, precision 5, so "~$0.00012".
 */
private fun formatSubCent(amount: Double, symbol: String): String {
    val raw = String.format(Locale.ROOT, "%.10f", amount)
    val dotIdx = raw.indexOf('.')
    if (dotIdx == -1) return "~$symbol$raw"
    val decimals = raw.substring(dotIdx + 1)
    val firstSig = decimals.indexOfFirst { it != '0' }
    // Amounts below 1e-10 round to all zeros at ten places and show as zero.
    if (firstSig == -1) return "${symbol}0.00"
    val precision = firstSig + 2
    val formatted = String.format("%.${precision}f", amount)
    // The Locale.ROOT copy parses back reliably; if it equals the input, the "~" approximation
    // mark is omitted.
    val rounded = String.format(Locale.ROOT, "%.${precision}f", amount)
    val isExact = rounded.toDoubleOrNull() == amount
    return "${if (isExact) "" else "~"}$symbol$formatted"
}

/**
 * Unknown codes become the code plus a space, e.g. "SEK 1.50".
 */
private fun currencySymbol(currency: String): String = when (currency) {
    "USD" -> "$"
    "EUR" -> "€"
    "GBP" -> "£"
    "JPY" -> "¥"
    "BRL" -> "R$"
    "CAD" -> "C$"
    "AUD" -> "A$"
    "CHF" -> "Fr"
    else  -> "$currency "
}

/**
 * Returns a fiat label string for [sats], or null if any input is null or sats < [minSats].
 * Use minSats=1 to suppress only zero-sats placeholders; omit to default to the same threshold.
 */
fun fiatLabel(sats: Long?, fiatRate: Double?, fiatCurrency: String?, minSats: Long = 1): String? =
    if (sats != null && sats >= minSats && fiatRate != null && fiatCurrency != null)
        /**
         * fiatRate is passed through as the sats-per-fiat divisor.
         */
        formatFiatForSats(sats, fiatRate, fiatCurrency)
    else null
