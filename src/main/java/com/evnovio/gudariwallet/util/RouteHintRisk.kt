package com.evnovio.gudariwallet.util

import com.evnovio.gudariwallet.api.RouteHintHop

/**
 * Result of [RouteHintAnalyzer.analyze].
 *
 * @param worstHop         The routing hop with the highest estimated fee.
 * @param effectivePpm     Effective fee ppm for the reference amount (matches the unit
 *                         returned by [feePpm]).
 * @param estimatedFeeMsat Estimated routing fee in msat for the given amount.
 * @param level            Severity: [RiskLevel.ELEVATED] (ppm ≥ 1000) or
 *                         [RiskLevel.HIGH] (ppm ≥ 2000 or base fee ≥ 10 000 msat).
 */
data class RouteHintRisk(
    val worstHop: RouteHintHop,
    val effectivePpm: Long,
    val estimatedFeeMsat: Long,
    val level: RiskLevel,
)
