/*
 * Checks RouteHintAnalyzer.analyze, which takes an invoice amount in msat and its route-hint hops.
 * It returns null when no hop's fee stands out, and otherwise a risk built from the dearest hop.
 * That hop's fee for the amount, as estimated msat and as effective ppm, sets ELEVATED or HIGH; a
 * large base fee alone is also enough for HIGH.
 */
package com.evnovio.gudariwallet.util

import com.evnovio.gudariwallet.api.RouteHintHop
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class RouteHintAnalyzerTest {

    /**
     * Builds a hop with only the fields the analyzer reads in these tests.
     */
    private fun hop(key: String, baseMsat: Long, ppm: Long) = RouteHintHop(publicKey = key, baseFeeMsat = baseMsat, ppmFee = ppm)

    @Test
    fun cheapOrMissingHintsGiveNoRisk() {
        // An empty hint list gives null, not a LOW risk.
        assertNull(RouteHintAnalyzer.analyze(100_000_000, emptyList()))
        // 1 000 msat base plus 100 ppm of 100 000 000 msat comes to 11 000 msat, or 110 ppm, too
        // low to report.
        assertNull(RouteHintAnalyzer.analyze(100_000_000, listOf(hop("a", 1_000, 100))))
    }

    @Test
    fun levelsFollowTheWorstHopsEffectivePpm() {
        // 1 000 ppm of 100 000 sat is 100 sat: elevated.
        val elevated = RouteHintAnalyzer.analyze(100_000_000, listOf(hop("a", 0, 100), hop("b", 0, 1_000)))!!
        // The 1 000 ppm hop sets the level; the 100 ppm hop is ignored.
        assertEquals(RiskLevel.ELEVATED, elevated.level)
        assertEquals("b", elevated.worstHop.publicKey)
        // 1 000 ppm of 100 000 000 msat is 100 000 msat.
        assertEquals(100_000L, elevated.estimatedFeeMsat)
        // Doubling the rate to 2 000 ppm raises the level to HIGH.
        assertEquals(RiskLevel.HIGH, RouteHintAnalyzer.analyze(100_000_000, listOf(hop("a", 0, 2_000)))!!.level)
        // A base fee of 10 sat is high whatever the ppm.
        assertEquals(RiskLevel.HIGH, RouteHintAnalyzer.analyze(1_000_000_000, listOf(hop("a", 10_000, 0)))!!.level)
    }

    @Test
    fun amountlessInvoicesAreMeasuredOnOneSat() {
        // 2 msat base fee on the 1 000 msat reference is 2 000 ppm.
        val risk = RouteHintAnalyzer.analyze(0, listOf(hop("a", 2, 0)))!!
        // An amount of 0 is measured on 1 000 msat, so a 2 msat fee is 2 msat × 1 000 000 / 1 000
        // = 2 000 ppm.
        assertEquals(2_000L, risk.effectivePpm)
        assertEquals(RiskLevel.HIGH, risk.level)
    }
}
