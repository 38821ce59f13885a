/*
 * Resolves an LNURL string to its scan response by trying up to three sources in order: the local
 * cache, a direct scan through the wallet repository, then the repository's proxy scan. The first
 * source that gives a result wins, and later sources are not tried. scan reports whether the
 * answer came from the cache, while rescan skips the cache and returns only the raw response. A
 * failed direct attempt is logged and swallowed, so only the proxy attempt's exception reaches the
 * caller.
 */
package com.evnovio.gudariwallet.ui.send

import com.evnovio.gudariwallet.api.LnurlScanResponse
import com.evnovio.gudariwallet.data.LnurlCacheRepository
import com.evnovio.gudariwallet.data.ScannedLnurl
import com.evnovio.gudariwallet.data.WalletRepository

import timber.log.Timber

class LnurlScanner(
    private val repo: WalletRepository,
    private val lnurlCache: LnurlCacheRepository,
) {
    companion object {
        private const val TAG = "LnurlScanner"
    }

    /**
     * fromCache is true only when the response came from lnurlCache; both network paths set it to
     * false.
     */
    data class LnurlScanResult(
        val raw: LnurlScanResponse,
        val fromCache: Boolean,
    )

    /**
     * A null cache lookup counts as a miss, so an uncached LNURL whose direct scan throws ends up
     * with the proxy's result or error.
     */
    suspend fun scan(lnurl: String): Result<LnurlScanResult> {
        // Try cache first
        val cached = lnurlCache.get(lnurl)
        if (cached != null) {
            Timber.d("LNURL [SCAN CACHE ] $lnurl")
            return Result.success(LnurlScanResult(cached, true))
        }

        // Try direct scan
        val directResult = runCatching { repo.scanLnurlDirect(lnurl) }
        if (directResult.isSuccess) {
            val scanned = directResult.getOrThrow()
            Timber.d("LNURL [SCAN DIRECT] tag=${scanned.tag}")
            return Result.success(LnurlScanResult(scanned.rawRes, false))
        }
        Timber.w("LNURL [SCAN DIRECT FAIL] ${directResult.exceptionOrNull()?.message} — trying proxy")

        // Fall back to proxy
        val proxyResult = runCatching { repo.scanLnurl(lnurl) }
        if (proxyResult.isSuccess) {
            val scanned = proxyResult.getOrThrow()
            Timber.d("LNURL [SCAN PROXY ] tag=${scanned.tag}")
            return Result.success(LnurlScanResult(scanned.rawRes, false))
        }
        Timber.e("LNURL [SCAN PROXY FAIL] ${proxyResult.exceptionOrNull()?.message}")
        return Result.failure(proxyResult.exceptionOrNull() ?: Exception("Scan failed"))
    }

    /**
     * Use this when a fresh response is needed, since the cache is never consulted here.
     */
    suspend fun rescan(lnurl: String): Result<LnurlScanResponse> {
        // For rescan, skip the cache and try direct first
        val directResult = runCatching { repo.scanLnurlDirect(lnurl) }
        if (directResult.isSuccess) {
            Timber.d("LNURL [RESCAN DIRECT] success")
            return Result.success(directResult.getOrThrow().rawRes)
        }
        Timber.w("LNURL [RESCAN DIRECT FAIL] ${directResult.exceptionOrNull()?.message} — trying proxy")

        val proxyResult = runCatching { repo.scanLnurl(lnurl) }
        if (proxyResult.isSuccess) {
            return Result.success(proxyResult.getOrThrow().rawRes)
        }
        Timber.e("LNURL [RESCAN ERR] ${proxyResult.exceptionOrNull()?.message}")
        return Result.failure(proxyResult.exceptionOrNull() ?: Exception("Rescan failed"))
    }
}
