/*
 * Classifies text entered for sending as a SendInputType: detect first checks raw prefixes
 * (bitcoin:, keyauth, LUD-17 URLs), then unwraps lightning/lnurl prefixes with normalize and tests
 * invoice, LNURL and address forms in order, else Unknown.
 */
package com.evnovio.gudariwallet.util

object SendInputDetector {

    private val lightningAddressRegex = Regex(
        "^[a-zA-Z0-9._%+-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,}$",
    )

    private val lud17Schemes = setOf("lnurlp", "lnurlw", "lnurlc")

    /**
     * Strips known wrappers (`lightning:`, `lightning://`, `lnurl:`),
     * preserves original case, and trims whitespace.
     */
    fun normalize(raw: String): String {
        val trimmed = raw.trim()
        val lower = trimmed.lowercase()
        return when {
            lower.startsWith("lightning://") -> trimmed.substring("lightning://".length)
            lower.startsWith("lightning:") -> trimmed.substring("lightning:".length)
            lower.startsWith("lnurl:") -> trimmed.substring("lnurl:".length)
            else -> trimmed
        }.trim()
    }

    fun detect(raw: String): SendInputType {
        val trimmed = raw.trim()
        val lower = trimmed.lowercase()

        if (lower.startsWith("bitcoin:")) return SendInputType.Bip21
        if (lower.startsWith("keyauth://") || lower.startsWith("keyauth:")) return SendInputType.Unknown

        // LUD-17 bare URL: scheme without "lightning" wrapper
        val scheme = lower.substringBefore("://")
        if (trimmed.contains("://") && scheme in lud17Schemes) return SendInputType.Lud17Url

        val normalized = normalize(trimmed).lowercase()
        return when {
            // Prefixes match case-insensitively, so "LIGHTNING:LNBC1..." is classified as Bolt11.
            normalized.startsWith("lnbc") -> SendInputType.Bolt11
            normalized.startsWith("lnurl1") -> SendInputType.Lnurl
            // Tested on the unwrapped input, only after the invoice and LNURL prefixes fail.
            lightningAddressRegex.matches(normalize(trimmed)) -> SendInputType.LightningAddress
            else -> SendInputType.Unknown
        }
    }
}
