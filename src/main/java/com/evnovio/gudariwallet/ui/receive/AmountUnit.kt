package com.evnovio.gudariwallet.ui.receive

// ── Selector de unidad ────────────────────────────────────────────────────────

enum class AmountUnit { SATS, FIAT }
