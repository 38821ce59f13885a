package com.evnovio.gudariwallet.ui.send

import com.evnovio.gudariwallet.data.WalletRepository
import kotlinx.coroutines.delay
import timber.log.Timber

/**
 * Polls the payment detail endpoint until a payment reaches a terminal state
 * (`[PollResult.Settled]`, `[PollResult.Failed]`, or `[PollResult.TimedOut]`).
 *
 * Used by the hold-invoice flow to wait until a `paymentHash` is marked `paid`.
 */
class PaymentPoller(private val repo: WalletRepository) {

    companion object {
        private const val TAG = "PaymentPoller"
    }

    sealed class PollResult {
        /** Payment settled. [feeSats] is the fee as reported by the server, or null. */
        data class Settled(val feeSats: Long?) : PollResult()
        /** The payment is neither paid nor pending, or its details could not be fetched. */
        object Failed : PollResult()
        /** The poller gave up after all attempts. */
        object TimedOut : PollResult()
    }

    /**
     * Polls [paymentHash] once per [intervalMs] for up to [maxAttempts] iterations.
     *
     * Decision logic per iteration:
     * - `paid == true` → [PollResult.Settled]
     * - `status != "pending"` and `pending != true` → [PollResult.Failed]
     * - otherwise → keep waiting
     *
     * A failed fetch says nothing of the payment, so polling goes on to the next attempt.
     * If every attempt is still pending, returns [PollResult.TimedOut].
     */
    suspend fun poll(
        paymentHash: String,
        intervalMs: Long = 5_000L,
        maxAttempts: Int = 120
    ): PollResult {
        // With the defaults this waits at most 120 × 5,000 ms = 600 s. A maxAttempts of zero or
        // less returns TimedOut without any fetch.
        repeat(maxAttempts) { attempt ->
            delay(intervalMs)
            // A thrown error, such as a network glitch, skips to the next attempt.
            val detail = runCatching { repo.getPaymentDetail(paymentHash) }.getOrNull()
                ?: return@repeat
            // Paid is checked first, so a paid response is Settled whatever its status fields say.
            if (detail.paid) {
                Timber.d("HOLD INVOICE [POLL $attempt] settled — $paymentHash")
                return PollResult.Settled(detail.details?.feeSat)
            }
            // Either the status string or the pending flag is enough to keep waiting. Null details
            // count as neither.
            if (detail.details?.status != "pending" && detail.details?.pending != true) {
                Timber.w("HOLD INVOICE [POLL $attempt] payment failed — $paymentHash")
                return PollResult.Failed
            }
            Timber.d("HOLD INVOICE [POLL $attempt] still pending — $paymentHash")
        }
        Timber.w("HOLD INVOICE [POLL TIMEOUT] $paymentHash")
        return PollResult.TimedOut
    }
}
