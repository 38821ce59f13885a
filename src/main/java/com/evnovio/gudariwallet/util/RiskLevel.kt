package com.evnovio.gudariwallet.util

/**
 * Ordered by severity. NONE never reaches RouteHintRisk because the analyzer returns null instead.
 */
enum class RiskLevel {
    NONE,
    ELEVATED,   // ppm between 1000 and 1999
    HIGH,       // ppm >= 2000 or baseFeeMsat >= 10000
}
