/*
 * Builds HistoricalSyncWorker with the wallet repository, payment cache and sync store given to
 * this factory, so WorkManager can create a worker whose constructor needs more than a context and
 * parameters.
 */
package com.evnovio.gudariwallet.sync

import android.content.Context
import androidx.work.ListenableWorker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import com.evnovio.gudariwallet.data.HistoricalSyncStore
import com.evnovio.gudariwallet.data.PaymentCacheRepository
import com.evnovio.gudariwallet.data.WalletRepository

/**
 * Creates [HistoricalSyncWorker] instances with their dependencies.
 */
class HistoricalSyncWorkerFactory(
    private val repo: WalletRepository,
    private val paymentCache: PaymentCacheRepository,
    private val syncStore: HistoricalSyncStore
) : WorkerFactory() {

    /**
     * Chooses the worker by exact match on the fully qualified class name that WorkManager passes
     * in.
     */
    override fun createWorker(
        appContext: Context,
        workerClassName: String,
        workerParameters: WorkerParameters
    ): ListenableWorker? = when (workerClassName) {
        // Each call makes a new worker, but every worker shares the same three dependency
        // instances.
        HistoricalSyncWorker::class.java.name -> HistoricalSyncWorker(
            appContext, workerParameters, repo, paymentCache, syncStore
        )
        else -> null  // null = use WorkManager default reflection worker factory
    }
}
