/*
 * Holds the onboarding form's server address, keys and key-visibility flag as Compose state,
 * stores them through SecretStore, and schedules a one-off historical sync with WorkManager. The
 * sync is queued under one unique work name, and syncWorkInfo watches that same name, so the UI
 * sees the state of the first job listed for it.
 */
package com.evnovio.gudariwallet.ui.onboarding

import android.app.Application
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.evnovio.gudariwallet.data.HistoricalSyncStore
import com.evnovio.gudariwallet.security.SecretStore
import com.evnovio.gudariwallet.sync.HistoricalSyncWorker
import com.evnovio.gudariwallet.util.WalletConstants
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class OnboardingViewModel(
    app: Application,
    private val secretStore: SecretStore,
    val syncStore: HistoricalSyncStore,
) : AndroidViewModel(app) {

    var baseUrl by mutableStateOf("https://wallet-server.example")
    var invoiceKey by mutableStateOf("")
    var adminKey by mutableStateOf("")
    var adminKeyVisible by mutableStateOf(false)
    var error by mutableStateOf<String?>(null)
    var syncIsDeferred by mutableStateOf(false)
        private set

    /**
     * Emits null until WorkManager reports. It keeps the upstream alive for 5 seconds after the
     * last collector leaves, so a brief configuration change does not restart the query.
     */
    val syncWorkInfo: StateFlow<WorkInfo?> =
        WorkManager.getInstance(getApplication())
            .getWorkInfosForUniqueWorkFlow(WalletConstants.HISTORICAL_SYNC_WORK_NAME)
            .map { it.firstOrNull() }
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)

    fun saveAndComplete(onComplete: () -> Unit) {
        // onComplete runs only after saveCredentials returns; if saveCredentials throws, the
        // coroutine fails and the callback is skipped.
        viewModelScope.launch {
            secretStore.saveCredentials(baseUrl, invoiceKey, adminKey)
            onComplete()
        }
    }

    fun enqueueHistoricalSync(delayMillis: Long = 0) {
        // Set before enqueueing, so it stays true even when KEEP discards this request because a
        // job with the name already exists.
        syncIsDeferred = delayMillis > 0
        val builder = OneTimeWorkRequestBuilder<HistoricalSyncWorker>()
            .setConstraints(
                Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()
            )
        if (delayMillis > 0) {
            builder.setInitialDelay(delayMillis, TimeUnit.MILLISECONDS)
        }
        WorkManager.getInstance(getApplication())
            .enqueueUniqueWork(
                WalletConstants.HISTORICAL_SYNC_WORK_NAME,
                ExistingWorkPolicy.KEEP,
                builder.build(),
            )
    }
}
