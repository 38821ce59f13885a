package com.evnovio.gudariwallet.util

/**
 * LUD-01: an LNURL is a URL encoded as bech32 with the human-readable part "lnurl". Unlike
 * BIP-173 addresses it has no 90-character limit.
 */
object LnurlBech32 {

    /** The bech32 alphabet; Bolt11Decoder shares it and the checksum helpers below. */
    internal const val CHARSET = "qpzry9x8gf2tvdw0s3jn54khce6mua7l"

    /**
     * Returns the URL that [code] encodes, or null when it is not a valid bech32 LNURL (wrong
     * prefix, mixed case, unknown characters, bad checksum). A `lightning:` prefix is allowed.
     */
    fun decode(code: String): String? {
        val trimmed = code.trim().let {
            if (it.startsWith("lightning:", ignoreCase = true)) it.substring("lightning:".length) else it
        }
        // Bech32 is all lower or all upper case, never mixed.
        if (trimmed != trimmed.lowercase() && trimmed != trimmed.uppercase()) return null
        val s = trimmed.lowercase()
        val sep = s.lastIndexOf('1')
        // At least one character of data plus the 6-character checksum after the separator.
        if (sep < 1 || s.length - sep - 1 < 7) return null
        val hrp = s.substring(0, sep)
        if (hrp != "lnurl") return null
        val values = IntArray(s.length - sep - 1)
        for (i in values.indices) {
            val v = CHARSET.indexOf(s[sep + 1 + i])
            if (v < 0) return null
            values[i] = v
        }
        if (polymod(hrpExpand(hrp) + values) != 1) return null
        val bytes = fiveToEight(values.copyOfRange(0, values.size - 6)) ?: return null
        return String(bytes, Charsets.UTF_8)
    }

    internal fun hrpExpand(hrp: String): IntArray =
        IntArray(hrp.length) { hrp[it].code shr 5 } + intArrayOf(0) + IntArray(hrp.length) { hrp[it].code and 31 }

    internal fun polymod(values: IntArray): Int {
        val gen = intArrayOf(0x3b6a57b2, 0x26508e6d, 0x1ea119fa, 0x3d4233dd, 0x2a1462b3)
        var chk = 1
        for (v in values) {
            val top = chk ushr 25
            chk = ((chk and 0x1ffffff) shl 5) xor v
            for (i in 0 until 5) if ((top ushr i) and 1 == 1) chk = chk xor gen[i]
        }
        return chk
    }

    /** Regroups 5-bit values into bytes; leftover bits must be fewer than 5 and all zero. */
    private fun fiveToEight(data: IntArray): ByteArray? {
        var acc = 0
        var bits = 0
        val out = java.io.ByteArrayOutputStream()
        for (v in data) {
            acc = (acc shl 5) or v
            bits += 5
            if (bits >= 8) {
                bits -= 8
                out.write((acc shr bits) and 0xff)
            }
        }
        if (bits >= 5 || (acc and ((1 shl bits) - 1)) != 0) return null
        return out.toByteArray()
    }
}
