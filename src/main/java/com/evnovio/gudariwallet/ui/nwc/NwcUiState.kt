/*
 * The connection list screen is either loading, showing its connections, or showing an error
 * message.
 */
package com.evnovio.gudariwallet.ui.nwc

import com.evnovio.gudariwallet.api.NwcGetResponse

sealed interface NwcUiState {
    data object Loading : NwcUiState

    data class Success(val connections: List<NwcGetResponse>) : NwcUiState

    data class Error(val message: String) : NwcUiState
}
