package com.evnovio.gudariwallet.ui.send

import com.evnovio.gudariwallet.api.LnurlScanResponse
import com.evnovio.gudariwallet.data.LnurlCacheRepository
import com.evnovio.gudariwallet.data.WalletRepository
import com.evnovio.gudariwallet.util.lnurlProtocolError

import timber.log.Timber

class LnurlPayer(
    private val repo: WalletRepository,
    private val scanner: LnurlScanner,
    private val cache: LnurlCacheRepository,
) {
    /**
     * Executes LNURL-pay with automatic cache invalidation and recovery.
     * Sequence:
     * 1) Try payment with the given response (falls back Direct to Proxy)
     * 2) If fails (and not terminal) → invalidate cache & rescan → proceed to `retry` block
     * 3) Store the fresh response in the cache
     * 4) Perform `retry` payment (falls back Direct to Proxy)
     */
    suspend fun pay(
        rawRes: LnurlScanResponse,
        lnurl: String,
        amountMsat: Long,
        comment: String?
    ): Result<String> {
        // Step 1: Initial attempt with the given response (falls back Direct → Proxy)
        val initialResult = tryWithFallback(rawRes, lnurl, amountMsat, comment, "INITIAL")
        if (initialResult.isSuccess) return initialResult

        // Check if terminal error (amount bounds, auth, balance)
        val initialError = initialResult.exceptionOrNull() ?: Exception("Payment failed")
        if (isTerminalPayError(initialError)) {
            Timber.w("LNURL [PAY TERMINAL] ${initialError.message}")
            return Result.failure(initialError)
        }

        Timber.w("LNURL [PAY RETRY] invalidating cache and rescanning")

        // Step 2: Invalidate cache + rescan
        cache.invalidate(lnurl)
        // On failure the rescan error is returned in place of the payment error from the first
        // attempt.
        val rescanResult = scanner.rescan(lnurl)
        if (rescanResult.isFailure) {
            val err = rescanResult.exceptionOrNull()
            return Result.failure(err ?: Exception("Rescan failed"))
        }
        val freshRaw = rescanResult.getOrThrow()

        // Protocol error check on fresh response
        val protocolError = lnurlProtocolError(freshRaw)
        // Checked before cache.put so an error response is never stored; on this path the entry
        // stays invalidated.
        if (protocolError != null) {
            Timber.w("LNURL [RESCAN PROTO] $protocolError")
            return Result.failure(Exception(protocolError))
        }

        // Update cache with fresh data
        cache.put(lnurl, freshRaw)

        // Step 3: Retry payment (falls back Direct → Proxy)
        val retryResult = tryWithFallback(freshRaw, lnurl, amountMsat, comment, "RETRY")
        if (retryResult.isSuccess) return retryResult

        Timber.e("LNURL [PAY FINAL ERR] ${retryResult.exceptionOrNull()?.message}")
        // The first attempt's error is dropped here; callers see only the retry's error.
        return Result.failure(retryResult.exceptionOrNull() ?: Exception("Payment failed"))
    }


    private suspend fun tryWithFallback(
        rawRes: LnurlScanResponse,
        lnurl: String,
        amountMsat: Long,
        comment: String?,
        label: String
    ): Result<String> {
        // Direct first
        val direct = runCatching { repo.payLnurlDirect(rawRes, amountMsat, comment) }
        if (direct.isSuccess) {
            Timber.d("LNURL [PAY $label DIRECT] success")
            return Result.success(direct.getOrThrow().paymentHash)
        }
        
        val directError = direct.exceptionOrNull()
        Timber.w("LNURL [PAY $label DIRECT FAIL] ${directError?.message} — trying proxy")

        // Proxy fallback
        val proxy = runCatching { repo.payLnurl(rawRes, lnurl, amountMsat, comment) }
        if (proxy.isSuccess) {
            Timber.d("LNURL [PAY $label PROXY] success")
            return Result.success(proxy.getOrThrow().paymentHash)
        }
        
        // Only the proxy error is returned; the direct error is only logged.
        val proxyError = proxy.exceptionOrNull()
        Timber.w("LNURL [PAY $label PROXY FAIL] ${proxyError?.message}")
        return Result.failure(proxyError ?: Exception("Payment failed"))
    }

    /**
     * Classifies by lowercase substrings of the message, so a change in server wording turns a
     * terminal error into a retry. Because && binds tighter than ||, the third case needs both
     * "amount" and "bound", e.g. "Amount out of bounds".
     */
    private fun isTerminalPayError(e: Throwable): Boolean {
        // A throwable with no message is never terminal and goes on to the rescan.
        val msg = e.message?.lowercase() ?: return false
        return msg.contains("insufficient balance") ||
                msg.contains("unauthorized") ||
                msg.contains("amount") && msg.contains("bound")
    }

    companion object {
        private const val TAG = "LnurlPayer"
    }
}
