package com.evnovio.gudariwallet.ui.history

/**
 * Three status values; declaration order sets their ordinals and values() order.
 */
enum class StatusFilter { COMPLETED, PENDING, FAILED }
