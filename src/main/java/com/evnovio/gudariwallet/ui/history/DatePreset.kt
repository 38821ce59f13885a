/*
 * Three fixed choices of date range: this week, month or year.
 */
package com.evnovio.gudariwallet.ui.history

enum class DatePreset { THIS_WEEK, THIS_MONTH, THIS_YEAR }
