/*
 * Checks how text a user pastes or scans is classified by SendInputDetector.detect, and how
 * normalize strips URI wrappers while keeping the case of what remains. It also checks the query
 * parsing of Bip21Parser.parseParams and the label payingToLabel picks for the payment target. The
 * tests run under Robolectric.
 */
package com.evnovio.gudariwallet.util

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SendInputDetectorTest {

    @Test
    fun eachKindIsDetected() {
        assertEquals(SendInputType.Bolt11, SendInputDetector.detect("lnbc2500u1pvjluez"))
        // Surrounding spaces and an uppercase LIGHTNING: prefix are ignored.
        assertEquals(SendInputType.Bolt11, SendInputDetector.detect(" LIGHTNING:LNBC2500U1PVJLUEZ "))
        assertEquals(SendInputType.Lnurl, SendInputDetector.detect("lightning:LNURL1DP68GURN8GHJ7"))
        assertEquals(SendInputType.LightningAddress, SendInputDetector.detect("alice@pay.example.com"))
        // An address behind a lightning: prefix is still a LightningAddress.
        assertEquals(SendInputType.LightningAddress, SendInputDetector.detect("lightning:alice@pay.example.com"))
        // The bitcoin scheme is matched regardless of case.
        assertEquals(SendInputType.Bip21, SendInputDetector.detect("BITCOIN:bc1qxyz?lightning=lnbc1"))
        assertEquals(SendInputType.Lud17Url, SendInputDetector.detect("lnurlp://pay.example.com/.well-known/lnurlp/alice"))
        // Both the lnurlp and lnurlc schemes count as Lud17Url.
        assertEquals(SendInputType.Lud17Url, SendInputDetector.detect("lnurlc://node.example.com/channel"))
        // An lnurl-style scheme outside the set above falls to Unknown.
        assertEquals(SendInputType.Unknown, SendInputDetector.detect("keyauth://example.com/login?k1=00"))
        assertEquals(SendInputType.Unknown, SendInputDetector.detect("hello world"))
    }

    @Test
    fun normalizeStripsWrappersAndKeepsCase() {
        // Both "lightning:" and "//" are stripped, and the invoice keeps its uppercase.
        assertEquals("LNBC1ABC", SendInputDetector.normalize("  lightning://LNBC1ABC "))
        assertEquals("lnurl1xyz", SendInputDetector.normalize("lnurl:lnurl1xyz"))
    }

    @Test
    fun bip21ParamsAreDecodedAndTheLastDuplicateWins() {
        // Percent escapes decode as UTF-8 (%C3%A9 is é, %20 a space). Of the two lightning values
        // the later one is kept, and the pair with an empty key and the bare "flag" are left out.
        val params = Bip21Parser.parseParams("bitcoin:bc1q?amount=0.001&label=Caf%C3%A9%20bar&lightning=lnbc1a&lightning=lnbc1b&=x&flag")
        assertEquals(mapOf("amount" to "0.001", "label" to "Café bar", "lightning" to "lnbc1b"), params)
        // A "?" with nothing after it gives an empty map.
        assertEquals(emptyMap<String, String>(), Bip21Parser.parseParams("bitcoin:bc1q?"))
    }

    @Test
    fun payingToShowsTheAddressOrElseTheDomain() {
        assertEquals("alice@pay.example.com", payingToLabel("alice@pay.example.com", "pay.example.com"))
        // An LNURL is not readable to the user, so the domain is shown instead.
        assertEquals("pay.example.com", payingToLabel("lnurl1dp68gurn8ghj7", "pay.example.com"))
    }
}
