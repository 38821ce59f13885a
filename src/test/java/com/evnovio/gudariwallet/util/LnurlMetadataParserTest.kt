/*
 * Checks LnurlMetadataParser on LNURL-pay metadata, a JSON array of [type, value] pairs, and on
 * callback URLs. Missing, null or malformed input gives an empty string rather than an exception.
 */
package com.evnovio.gudariwallet.util

import org.junit.Assert.assertEquals
import org.junit.Test

class LnurlMetadataParserTest {

    @Test
    fun descriptionIsTheTextPlainEntry() {
        val metadata = """[["text/identifier","bob@x.test"],["text/plain","Pay to Bob"]]"""
        // The description is the value paired with text/plain; the identifier entry is skipped.
        assertEquals("Pay to Bob", LnurlMetadataParser.parseDescription(metadata))
        assertEquals("", LnurlMetadataParser.parseDescription("""[["image/png;base64","AAAA"]]"""))
        // JSON that fails to parse gives "" rather than an exception.
        assertEquals("", LnurlMetadataParser.parseDescription("not json"))
        assertEquals("", LnurlMetadataParser.parseDescription(null))
    }

    @Test
    fun domainIsTheHost() {
        // The port, path and query are dropped, so only the host remains.
        assertEquals("pay.x.test", LnurlMetadataParser.extractDomain("https://pay.x.test:8443/cb?amount=1"))
        assertEquals("", LnurlMetadataParser.extractDomain("no host here"))
        assertEquals("", LnurlMetadataParser.extractDomain(null))
    }
}
