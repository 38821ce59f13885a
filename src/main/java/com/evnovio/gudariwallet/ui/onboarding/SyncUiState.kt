package com.evnovio.gudariwallet.ui.onboarding

/**
 * Phases of the history sync as the onboarding page shows them.
 */
sealed interface SyncUiState {
    data object Idle : SyncUiState
    data object Scheduled : SyncUiState
    /**
     * Progress is fetched out of total. A total of zero is not excluded here.
     */
    data class Running(val fetched: Int, val total: Int) : SyncUiState
    data class Done(val total: Int) : SyncUiState
    data object Failed : SyncUiState
}
