package com.evnovio.gudariwallet.util

import com.evnovio.gudariwallet.api.RouteHintHop

/**
 * Analyzes routing hints attached to a BOLT-11 invoice to detect potentially
 * expensive routes.
 *
 * This analyzer is a post-processing pass: it does NOT re-parse BOLT-11.
 * It takes already-extracted hints and evaluates the worst hop to produce
 * a [RouteHintRisk] for the UI.
 *
 * Fee formula:
 *   fee_msat = base_fee_msat + (ppm_fee * payment_amount_msat / 1_000_000)
 */
object RouteHintAnalyzer {

    // ppm thresholds
    private const val PPM_ELEVATED = 1_000L
    private const val PPM_HIGH = 2_000L

    // Base fee high-water mark
    private const val BASE_HIGH_MSAT = 10_000L

    /**
     * Evaluates the route hints for an invoice.
     *
     * @param amountMsat the invoice amount in msat, or 0 for amountless invoices.
     *                   When not positive, a 1-sat reference amount is used.
     * @param hints the route hints as returned by BOLT-11 parsing.
     * @return a [RouteHintRisk] describing the worst hop, or null when there are
     *         no hints or the worst hop stays below the elevated level.
     */
    fun analyze(amountMsat: Long, hints: List<RouteHintHop>): RouteHintRisk? {
        // No hints means no warning. maxByOrNull below would also yield null on an empty list.
        if (hints.isEmpty()) return null

        // Reference amount for fee calculation when invoice has no fixed amount.
        val refMsat = if (amountMsat > 0) amountMsat else WalletConstants.MSAT_PER_SAT // 1 sat

        // Find the hop with the highest estimated fee for the reference amount.
        val worst = hints.maxByOrNull { hop ->
            hop.baseFeeMsat + hop.ppmFee * refMsat / 1_000_000L
        } ?: return null

        // Same expression as the selector. Integer division truncates, so 500 ppm on the 1 000
        // msat reference adds 0 msat.
        val estimatedFeeMsat = worst.baseFeeMsat + worst.ppmFee * refMsat / 1_000_000L
        // The base fee is folded in, so it dominates on small amounts. An amountless invoice with
        // base 2 msat and ppm 0 gives 1_000_000 × 2 / 1_000 = 2000, which is HIGH. refMsat is
        // always positive, so this never divides by zero.
        val effectivePpm = 1_000_000L * estimatedFeeMsat / refMsat

        val level = when {
            // HIGH is tested first, so a base fee of at least 10 000 msat wins even when ppm is
            // low.
            effectivePpm >= PPM_HIGH || worst.baseFeeMsat >= BASE_HIGH_MSAT -> RiskLevel.HIGH
            effectivePpm >= PPM_ELEVATED -> RiskLevel.ELEVATED
            else -> RiskLevel.NONE
        }

        // Null means no warning, so a NONE level is never handed out.
        if (level == RiskLevel.NONE) return null

        return RouteHintRisk(
            worstHop = worst,
            effectivePpm = effectivePpm,
            estimatedFeeMsat = estimatedFeeMsat,
            level = level,
        )
    }
}
