/*
 * Holds unsaved budget input from the user and turns it into a new-budget request.
 */
package com.evnovio.gudariwallet.ui.nwc

import com.evnovio.gudariwallet.api.NwcNewBudget
import com.evnovio.gudariwallet.util.WalletConstants

data class BudgetDraft(
    val id: Int = 0,
    val amountSats: String = "",
    val refreshWindow: BudgetRefreshWindow = BudgetRefreshWindow.MONTHLY,
) {
    fun toNwcNewBudget(): NwcNewBudget? {
        // A blank, non-numeric, zero or negative amount yields null; for example, " 100 " becomes
        // 100 sats, which is then scaled to millisatoshis.
        val budgetSats = amountSats.trim().toLongOrNull()?.takeIf { it > 0 } ?: return null
        return NwcNewBudget(
            budget_msats = budgetSats * WalletConstants.MSAT_PER_SAT,
            refresh_window = refreshWindow.seconds,
        )
    }
}
