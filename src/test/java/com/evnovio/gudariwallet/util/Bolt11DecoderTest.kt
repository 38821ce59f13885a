/*
 * Runs Bolt11Decoder.decode over BOLT 11 example invoices and compares each decoded field with the
 * values the examples carry. Between them the cases cover the amount multipliers and an absent
 * amount, a memo versus a description hash only, the creation time and both default and explicit
 * expiry, recovery of the payee key from the signature, route hints, three kinds of fallback
 * address, an all-uppercase invoice and a "lightning:" prefix. The last test checks that a bad
 * checksum and an unknown multiplier both throw IllegalArgumentException.
 */
package com.evnovio.gudariwallet.util

import java.time.Instant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

/**
 * Invoices are the examples of the BOLT 11 specification, all signed by the same node key.
 */
class Bolt11DecoderTest {

    /**
     * The node key every example's signature recovers to.
     */
    private val specPayee = "03e7156ae33b0a208d0744199163177e909e80176e55d97a2f221ede0f934dd9ad"
    /**
     * The payment hash that most of the examples share.
     */
    private val specHash = "0001020304050607080900010203040506070809000102030405060708090102"

    @Test
    fun amountlessInvoiceGivesZeroSatsAndRecoversThePayee() {
        val d = Bolt11Decoder.decode(
            "lnbc1pvjluezsp5zyg3zyg3zyg3zyg3zyg3zyg3zyg3zyg3zyg3zyg3zyg3zyg3zygspp5qqqsyqcyq5rqwzqfqqqsyqcyq5rqwzqfqqqsyqcyq5rqwzqfqypqdpl2pkx2ctnv5sxxmmwwd5kgetjypeh2ursdae8g6twvus8g6rfwvs8qun0dfjkxaq9qrsgq357wnc5r2ueh7ck6q93dj32dlqnls087fxdwk8qakdyafkq3yap9us6v52vjjsrvywa6rt52cm9r9zqt8r2t7mlcwspyetp5h2tztugp9lfyql"
        )
        // With no amount in the prefix, the decoder reports 0 sats rather than null.
        assertEquals(0L, d.amountSats)
        assertEquals("Please consider supporting this project", d.memo)
        assertEquals(specPayee, d.payee)
        assertEquals(specHash, d.paymentHash)
        assertEquals(Instant.ofEpochSecond(1496314658), d.createdAt)
        // With no expiry field, the expiry is the creation time plus BOLT 11's default of 3600
        // seconds.
        assertEquals(Instant.ofEpochSecond(1496314658 + 3600), d.expiresAt)
    }

    @Test
    fun amountWithMicroMultiplierAndExpiry() {
        // The "lightning:" URI prefix has to be stripped before the bech32 part is decoded.
        val d = Bolt11Decoder.decode(
            "lightning:lnbc2500u1pvjluezsp5zyg3zyg3zyg3zyg3zyg3zyg3zyg3zyg3zyg3zyg3zyg3zyg3zygspp5qqqsyqcyq5rqwzqfqqqsyqcyq5rqwzqfqqqsyqcyq5rqwzqfqypqdq5xysxxatsyp3k7enxv4jsxqzpu9qrsgquk0rl77nj30yxdy8j9vdx85fkpmdla2087ne0xh8nhedh8w27kyke0lp53ut353s06fv3qfegext0eh0ymjpf39tuven09sam30g4vgpfna3rh"
        )
        // u is micro-bitcoin: 2500u is 0.0025 BTC, which is 250 000 sats.
        assertEquals(250_000L, d.amountSats)
        assertEquals("1 cup coffee", d.memo)
        // An explicit expiry field of 60 seconds replaces the 3600-second default.
        assertEquals(Instant.ofEpochSecond(1496314658 + 60), d.expiresAt)
        assertEquals(specPayee, d.payee)
    }

    @Test
    fun picoAmountIsTruncatedToSats() {
        val d = Bolt11Decoder.decode(
            "lnbc9678785340p1pwmna7lpp5gc3xfm08u9qy06djf8dfflhugl6p7lgza6dsjxq454gxhj9t7a0sd8dgfkx7cmtwd68yetpd5s9xar0wfjn5gpc8qhrsdfq24f5ggrxdaezqsnvda3kkum5wfjkzmfqf3jkgem9wgsyuctwdus9xgrcyqcjcgpzgfskx6eqf9hzqnteypzxz7fzypfhg6trddjhygrcyqezcgpzfysywmm5ypxxjemgw3hxjmn8yptk7untd9hxwg3q2d6xjcmtv4ezq7pqxgsxzmnyyqcjqmt0wfjjq6t5v4khxsp5zyg3zyg3zyg3zyg3zyg3zyg3zyg3zyg3zyg3zyg3zyg3zyg3zygsxqyjw5qcqp2rzjq0gxwkzc8w6323m55m4jyxcjwmy7stt9hwkwe2qxmy8zpsgg7jcuwz87fcqqeuqqqyqqqqlgqqqqn3qq9q9qrsgqrvgkpnmps664wgkp43l22qsgdw4ve24aca4nymnxddlnp8vh9v2sdxlu5ywdxefsfvm0fq3sesf08uf6q9a2ke0hc9j6z6wlxg5z5kqpu2v9wz"
        )
        // p is pico-bitcoin, a tenth of a msat: 9678785340p is 967 878 534 msat, or 967 878.534
        // sats, and the fraction is dropped.
        assertEquals(967_878L, d.amountSats)
        // This example carries its own payment hash rather than specHash.
        assertEquals("462264ede7e14047e9b249da94fefc47f41f7d02ee9b091815a5506bc8abf75f", d.paymentHash)
        assertEquals(specPayee, d.payee)
    }

    @Test
    fun descriptionHashOnlyLeavesMemoEmpty() {
        val d = Bolt11Decoder.decode(
            "lnbc20m1pvjluezsp5zyg3zyg3zyg3zyg3zyg3zyg3zyg3zyg3zyg3zyg3zyg3zyg3zygspp5qqqsyqcyq5rqwzqfqqqsyqcyq5rqwzqfqqqsyqcyq5rqwzqfqypqhp58yjmdan79s6qqdhdzgynm4zwqd5d7xmw5fk98klysy043l2ahrqs9qrsgq7ea976txfraylvgzuxs8kgcw23ezlrszfnh8r6qtfpr6cxga50aj6txm9rxrydzd06dfeawfk6swupvz4erwnyutnjq7x39ymw6j38gp7ynn44"
        )
        // m is milli-bitcoin: 20m is 0.02 BTC, which is 2 000 000 sats.
        assertEquals(2_000_000L, d.amountSats)
        // The invoice has only a hashed description, so the memo is empty rather than null.
        assertEquals("", d.memo)
        assertEquals(specPayee, d.payee)
    }

    @Test
    fun routeHintsAndP2pkhFallback() {
        val d = Bolt11Decoder.decode(
            "lnbc20m1pvjluezsp5zyg3zyg3zyg3zyg3zyg3zyg3zyg3zyg3zyg3zyg3zyg3zyg3zygspp5qqqsyqcyq5rqwzqfqqqsyqcyq5rqwzqfqqqsyqcyq5rqwzqfqypqhp58yjmdan79s6qqdhdzgynm4zwqd5d7xmw5fk98klysy043l2ahrqsfpp3qjmp7lwpagxun9pygexvgpjdc4jdj85fr9yq20q82gphp2nflc7jtzrcazrra7wwgzxqc8u7754cdlpfrmccae92qgzqvzq2ps8pqqqqqqpqqqqq9qqqvpeuqafqxu92d8lr6fvg0r5gv0heeeqgcrqlnm6jhphu9y00rrhy4grqszsvpcgpy9qqqqqqgqqqqq7qqzq9qrsgqdfjcdk6w3ak5pca9hwfwfh63zrrz06wwfya0ydlzpgzxkn5xagsqz7x9j4jwe7yj7vaf2k9lqsdk45kts2fd0fkr28am0u4w95tt2nsq76cqw0"
        )
        // A P2PKH fallback is rendered as a base58 address.
        assertEquals("1RustyRX2oai4EYYDpQGWvEL62BBGqN9T", d.fallbackAddress)
        // Both hops of the hint are kept, in order.
        assertEquals(2, d.routeHints.size)
        val first = d.routeHints[0]
        assertEquals("029e03a901b85534ff1e92c43c74431f7ce72046060fcf7a95c37e148f78c77255", first.publicKey)
        // The short channel id is shown in block x transaction x output form.
        assertEquals("66051x263430x1800", first.shortChannelId)
        assertEquals(1L, first.baseFeeMsat)
        assertEquals(20L, first.ppmFee)
        assertEquals(3, first.cltvExpiryDelta)
        assertEquals(2L, d.routeHints[1].baseFeeMsat)
    }

    @Test
    fun segwitFallbackAddresses() {
        val p2wpkh = Bolt11Decoder.decode(
            "lnbc20m1pvjluezsp5zyg3zyg3zyg3zyg3zyg3zyg3zyg3zyg3zyg3zyg3zyg3zyg3zygshp58yjmdan79s6qqdhdzgynm4zwqd5d7xmw5fk98klysy043l2ahrqspp5qqqsyqcyq5rqwzqfqqqsyqcyq5rqwzqfqqqsyqcyq5rqwzqfqypqfppqw508d6qejxtdg4y5r3zarvary0c5xw7k9qrsgqt29a0wturnys2hhxpner2e3plp6jyj8qx7548zr2z7ptgjjc7hljm98xhjym0dg52sdrvqamxdezkmqg4gdrvwwnf0kv2jdfnl4xatsqmrnsse"
        )
        // A witness fallback is rendered as a bech32 mainnet address.
        assertEquals("bc1qw508d6qejxtdg4y5r3zarvary0c5xw7kv8f3t4", p2wpkh.fallbackAddress)
        val p2sh = Bolt11Decoder.decode(
            "lnbc20m1pvjluezsp5zyg3zyg3zyg3zyg3zyg3zyg3zyg3zyg3zyg3zyg3zyg3zyg3zygshp58yjmdan79s6qqdhdzgynm4zwqd5d7xmw5fk98klysy043l2ahrqspp5qqqsyqcyq5rqwzqfqqqsyqcyq5rqwzqfqqqsyqcyq5rqwzqfqypqfppj3a24vwu6r8ejrss3axul8rxldph2q7z99qrsgqz6qsgww34xlatfj6e3sngrwfy3ytkt29d2qttr8qz2mnedfqysuqypgqex4haa2h8fx3wnypranf3pdwyluftwe680jjcfp438u82xqphf75ym"
        )
        // A P2SH fallback is rendered as a base58 address beginning with 3.
        assertEquals("3EktnHQD7RiAE6uzMj2ZifT9YgRrkSgzQX", p2sh.fallbackAddress)
    }

    @Test
    fun uppercaseInvoiceDecodes() {
        val d = Bolt11Decoder.decode(
            "LNBC25M1PVJLUEZPP5QQQSYQCYQ5RQWZQFQQQSYQCYQ5RQWZQFQQQSYQCYQ5RQWZQFQYPQDQ5VDHKVEN9V5SXYETPDEESSP5ZYG3ZYG3ZYG3ZYG3ZYG3ZYG3ZYG3ZYG3ZYG3ZYG3ZYG3ZYG3ZYGS9Q5SQQQQQQQQQQQQQQQQSGQ2A25DXL5HRNTDTN6ZVYDT7D66HYZSYHQS4WDYNAVYS42XGL6SGX9C4G7ME86A27T07MDTFRY458RTJR0V92CNMSWPSJSCGT2VCSE3SGPZ3UAPA"
        )
        // 25m is 0.025 BTC, or 2 500 000 sats, from an invoice written entirely in capitals.
        assertEquals(2_500_000L, d.amountSats)
        assertEquals("coffee beans", d.memo)
        assertEquals(specPayee, d.payee)
    }

    @Test
    fun badChecksumAndUnknownMultiplierAreRefused() {
        // The specification's example with a wrong checksum.
        assertThrows(IllegalArgumentException::class.java) {
            // A wrong checksum must throw rather than return partial fields.
            Bolt11Decoder.decode(
                "lnbc2500u1pvjluezpp5qqqsyqcyq5rqwzqfqqqsyqcyq5rqwzqfqqqsyqcyq5rqwzqfqypqdpquwpc4curk03c9wlrswe78q4eyqc7d8d0xqzpuyk0sg5g70me25alkluzd2x62aysf2pyy8edtjeevuv4p2d5p76r4zkmneet7uvyakky2zr4cusd45tftc9c5fh0nnqpnl2jfll544esqchsrnt"
            )
        }
        // x is not one of the multipliers m, u, n or p.
        assertThrows(IllegalArgumentException::class.java) {
            Bolt11Decoder.decode(
                "lnbc2500x1pvjluezpp5qqqsyqcyq5rqwzqfqqqsyqcyq5rqwzqfqqqsyqcyq5rqwzqfqypqdq5xysxxatsyp3k7enxv4jsxqzpusp5zyg3zyg3zyg3zyg3zyg3zyg3zyg3zyg3zyg3zyg3zyg3zyg3zygs9qrsgqrrzc4cvfue4zp3hggxp47ag7xnrlr8vgcmkjxk3j5jqethnumgkpqp23z9jclu3v0a7e0aruz366e9wqdykw6dxhdzcjjhldxq0w6wgqcnu43j"
            )
        }
    }
}
