package com.evnovio.gudariwallet.ui.history

import com.evnovio.gudariwallet.api.PaymentRecord
import com.evnovio.gudariwallet.data.NodeAliasRepository
import com.evnovio.gudariwallet.data.PaymentCacheRepository
import com.evnovio.gudariwallet.data.WalletRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Log tag string, visible only inside this file.
 */
private const val TAG = "PaymentEnricher"

/**
 * Enriches outgoing BOLT-11 payments with payee pubkey and alias information.
 *
 * @param repo              Repository used to decode BOLT-11 invoices.
 * @param aliasRepo         Resolver for node alias lookups.
 * @param paymentCache      Persistent cache for enriched payment data.
 * @param scope             Scope in which the enrichment runs.
 * @param onEnriched        Callback invoked for each enriched payment.
 */
class PaymentEnricher(
    private val repo: WalletRepository,
    private val aliasRepo: NodeAliasRepository,
    private val paymentCache: PaymentCacheRepository,
    private val scope: CoroutineScope,
    private val onEnriched: (paymentHash: String, pubkey: String, alias: String?) -> Unit
) {
    fun enrich(payments: List<PaymentRecord>) {
        val candidates = payments.filter { it.isOutgoing }
        if (candidates.isEmpty()) return

        // Records already carrying a pubkey are excluded, so repeat calls skip finished work.
        val toEnrich = candidates.filter { !it.bolt11.isNullOrBlank() && it.pubkey == null }
        Timber.d("ENRICH [START   ] ${toEnrich.size} payments to enrich (${candidates.size - toEnrich.size} already enriched or no bolt11)")
        if (toEnrich.isEmpty()) return

        // Payments are handled one by one in a single coroutine; enrich does not wait for it.
        scope.launch {
            for (payment in toEnrich) {
                // A failed decode or an invoice with no payee skips this payment; the !! relies on
                // the non-blank filter above.
                val pubkey = runCatching { repo.decodeBolt11(payment.bolt11!!) }
                    .getOrNull()?.payee ?: continue
                // A failed alias lookup still caches the pubkey, just with a null alias.
                val alias = runCatching { aliasRepo.resolve(pubkey) }.getOrNull()

                paymentCache.updatePubkeyAlias(payment.paymentHash, pubkey, alias)
                onEnriched(payment.paymentHash, pubkey, alias)
            }
        }
    }
}
