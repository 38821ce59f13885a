/*
 * Sets up process-wide services at start and gives WorkManager a worker factory that carries the
 * wallet repository, payment cache and sync store into historical sync workers. The secret store
 * is built first because both the API client and the repository take it.
 */
package com.evnovio.gudariwallet

import android.app.Application

import androidx.work.Configuration

import com.evnovio.gudariwallet.api.LNbitsClient
import com.evnovio.gudariwallet.data.HistoricalSyncStore
import com.evnovio.gudariwallet.data.LNbitsWalletRepository
import com.evnovio.gudariwallet.data.PaymentCacheRepository
import com.evnovio.gudariwallet.security.EncryptedSecretStore
import com.evnovio.gudariwallet.sync.HistoricalSyncWorkerFactory
import com.evnovio.gudariwallet.util.NotificationHelper

import timber.log.Timber

/**
 * Custom Application que implementa Configuration.Provider para workers.
 * 
 * Esto permite inyectar dependencias en los workers de WorkManager.
 */
class GudariWalletApplication : Application(), Configuration.Provider {
    
    override fun onCreate() {
        super.onCreate()

        // Channels are created at startup so any later notification has a channel to post to.
        NotificationHelper.createChannels(this)

        // Release builds plant no tree, so Timber log calls there are dropped.
        if (BuildConfig.DEBUG) {
            Timber.plant(Timber.DebugTree())
        }
    }
    
    override val workManagerConfiguration: Configuration
        get() {
            // Each read of this property builds a new set of these objects.
            val secrets = EncryptedSecretStore(this)
            val api = LNbitsClient.create(secrets)
            val repo = LNbitsWalletRepository(api, secrets)
            val paymentCache = PaymentCacheRepository(this)
            val syncStore = HistoricalSyncStore(this)
            
            return Configuration.Builder()
                .setWorkerFactory(
                    HistoricalSyncWorkerFactory(
                        repo = repo,
                        paymentCache = paymentCache,
                        syncStore = syncStore
                    )
                )
                .build()
        }
}
