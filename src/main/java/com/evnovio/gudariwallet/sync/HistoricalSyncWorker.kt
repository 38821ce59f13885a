package com.evnovio.gudariwallet.sync

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.evnovio.gudariwallet.data.HistoricalSyncStore
import com.evnovio.gudariwallet.data.PaymentCacheRepository
import com.evnovio.gudariwallet.data.WalletRepository
import com.evnovio.gudariwallet.util.NotificationHelper
import timber.log.Timber

/**
 * Private to this file, so it does not clash with other TAG constants in the package.
 */
private const val TAG = "HistoricalSyncWorker"

/**
 * Used as the request limit and as the end signal: any page shorter than this stops the loop.
 */
private const val PAGE_SIZE = 100

/**
 * Background worker that performs the full historical payment sync.
 *
 * Fetches all payment pages from [WalletRepository], merges every record into
 * [PaymentCacheRepository], and marks [HistoricalSyncStore] as complete.
 *
 * - Does nothing if [HistoricalSyncStore.isComplete] is already true.
 * - If a page fails to load, the worker asks WorkManager to retry.
 * - Reports the fetched and total payment counts via setProgress().
 */
class HistoricalSyncWorker(
    appContext: Context,
    params: WorkerParameters,
    private val repo: WalletRepository,
    private val paymentCache: PaymentCacheRepository,
    private val syncStore: HistoricalSyncStore
) : CoroutineWorker(appContext, params) {

    /**
     * Progress data keys that observers of this work read to show fetched out of total.
     */
    companion object {
        const val KEY_FETCHED = "fetched"
        const val KEY_TOTAL   = "total"
    }

    /**
     * A retry starts again from offset 0, so pages merged before the failure are merged a second
     * time.
     */
    override suspend fun doWork(): Result {
        if (syncStore.isComplete()) {
            Timber.d("Already complete — skipping")
            return Result.success()
        }

        Timber.d("Starting historical payment sync")

        var offset        = 0
        // -1 means the total has not been read yet; only the first page sets it.
        var totalCount    = -1
        var fetchedTotal  = 0

        while (true) {
            // A failure on any page returns retry before markComplete, so the store stays
            // incomplete.
            val page = try {
                repo.getPaymentsPaginated(offset, PAGE_SIZE)
            } catch (e: Throwable) {
                Timber.w("Network error on offset=$offset: ${e.message} — scheduling retry")
                return Result.retry()
            }

            // Establish total on first page
            if (totalCount == -1) {
                totalCount = page.total
                Timber.d("Server reports $totalCount total payments")
                // Zero payments are marked complete at once, with no progress report or
                // notification.
                if (totalCount == 0) {
                    syncStore.markComplete()
                    return Result.success()
                }
            }

            // Merge page into cache
            paymentCache.mergePayments(page.data)
            fetchedTotal += page.data.size
            Timber.d("Progress: $fetchedTotal / $totalCount")

            // Report progress for the UI progress indicator
            setProgress(workDataOf(
                KEY_FETCHED to fetchedTotal,
                KEY_TOTAL   to totalCount
            ))

            // Last page reached — stop
            if (page.data.size < PAGE_SIZE || fetchedTotal >= totalCount) break
            // Advances by the items actually received. For example, with 250 payments the pages
            // are 100, 100 and 50, and the 50-item page ends the loop.
            offset += page.data.size
        }

        syncStore.markComplete()
        Timber.d("Historical sync complete — $fetchedTotal payments stored")
        NotificationHelper.notifySyncComplete(applicationContext, fetchedTotal)
        return Result.success()
    }
}
