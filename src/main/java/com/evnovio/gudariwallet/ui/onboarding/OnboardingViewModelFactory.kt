/*
 * Builds OnboardingViewModel from the application, secret store and sync store held by this
 * factory, no matter which class is requested.
 */
package com.evnovio.gudariwallet.ui.onboarding

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.evnovio.gudariwallet.data.HistoricalSyncStore
import com.evnovio.gudariwallet.security.SecretStore

/**
 * Factory that builds [OnboardingViewModel] by hand with its dependencies.
 */
class OnboardingViewModelFactory(
    private val app: Application,
    private val secretStore: SecretStore,
    private val syncStore: HistoricalSyncStore,
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Callers must ask for OnboardingViewModel, since modelClass is never checked and the cast
        // to T is unchecked.
        @Suppress("UNCHECKED_CAST")
        return OnboardingViewModel(app, secretStore, syncStore) as T
    }
}
