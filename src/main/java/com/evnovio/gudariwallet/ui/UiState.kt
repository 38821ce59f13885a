package com.evnovio.gudariwallet.ui

/**
 * Generic UI state wrapper for async operations.
 * 
 * Union type: Loading, Success(data), Error(message)
 */
sealed class UiState<out T> {
    /**
     * Typed Nothing, and with covariant out T it fits any UiState<T>.
     */
    data object Loading : UiState<Nothing>()
    data class Success<T>(val data: T) : UiState<T>()
    data class Error(val message: String) : UiState<Nothing>()
}
