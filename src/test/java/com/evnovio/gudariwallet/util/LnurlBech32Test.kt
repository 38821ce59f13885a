/*
 * Checks that LnurlBech32.decode turns a bech32 LNURL into its URL in either letter case and
 * behind a "lightning:" prefix. It must return null, not throw, for a bad checksum, for plain text
 * and for a bech32 string of another kind.
 */
package com.evnovio.gudariwallet.util

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class LnurlBech32Test {

    // The LUD-01 example.
    private val lnurl =
        "LNURL1DP68GURN8GHJ7UM9WFMXJCM99E3K7MF0V9CXJ0M385EKVCENXC6R2C35XVUKXEFCV5MKVV34X5EKZD3EV56NYD3HXQURZEPEXEJXXEPNXSCRVWFNV9NXZCN9XQ6XYEFHVGCXXCMYXYMNSERXFQ5FNS"

    @Test
    fun decodesTheSpecExampleInEitherCase() {
        val url = "https://service.com/api?q=3fc3645b439ce8e7f2553a69e5267081d96dcd340693afabe04be7b0ccd178df"
        assertEquals(url, LnurlBech32.decode(lnurl))
        // Lowercase input behind a lightning: prefix decodes to the same URL.
        assertEquals(url, LnurlBech32.decode("lightning:" + lnurl.lowercase()))
    }

    @Test
    fun rejectsWhatIsNotAnLnurl() {
        // Replacing the last character breaks the checksum.
        assertNull(LnurlBech32.decode(lnurl.dropLast(1) + "T"))
        assertNull(LnurlBech32.decode("user@example.com"))
        // A Lightning invoice prefix is not an LNURL, so the result is null.
        assertNull(LnurlBech32.decode("lnbc1pvjluezsp5zyg3zyg3zyg3zyg3zyg3zyg3zyg3zyg3zyg3zyg3zyg3zyg3zyg"))
    }
}
