/*
 * Delegates a history refresh to HistoryViewModel from a suspending caller.
 */
package com.evnovio.gudariwallet.ui

import com.evnovio.gudariwallet.ui.history.HistoryViewModel

internal suspend fun refreshHistory(historyVm: HistoryViewModel) {
    historyVm.refresh()
}
