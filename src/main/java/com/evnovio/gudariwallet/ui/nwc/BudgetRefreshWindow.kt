/*
 * Lists the budget reset periods on offer, each with a label and a length in seconds; a month
 * counts as 30 days.
 */
package com.evnovio.gudariwallet.ui.nwc

enum class BudgetRefreshWindow(val label: String, val seconds: Int) {
    DAILY("Daily", 86400),
    WEEKLY("Weekly", 86400 * 7),
    MONTHLY("Monthly", 86400 * 30),
    YEARLY("Yearly", 86400 * 365),
    NEVER("Never", 0),
}
