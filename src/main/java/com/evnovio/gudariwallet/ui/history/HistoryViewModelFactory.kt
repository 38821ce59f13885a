/*
 * Passes its five constructor values unchanged to every HistoryViewModel it creates and ignores
 * the requested class, so each model from one factory shares the same repositories and fiat flows.
 */
package com.evnovio.gudariwallet.ui.history

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.evnovio.gudariwallet.data.NodeAliasRepository
import com.evnovio.gudariwallet.data.PaymentCacheRepository
import com.evnovio.gudariwallet.data.WalletRepository
import kotlinx.coroutines.flow.StateFlow

/** Creates [HistoryViewModel] with repository, alias resolution, Room-backed
 *  [PaymentCacheRepository], and fiat state. */
class HistoryViewModelFactory(
    private val repo: WalletRepository,
    private val aliasRepo: NodeAliasRepository,
    private val paymentCache: PaymentCacheRepository,
    private val fiatCurrency: StateFlow<String?>,
    private val fiatSatsPerUnit: StateFlow<Double?>,
) : ViewModelProvider.Factory {
    /**
     * The cast to T cannot be checked at runtime because of type erasure, so the warning is
     * suppressed.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        HistoryViewModel(repo, aliasRepo, paymentCache, fiatCurrency, fiatSatsPerUnit) as T
}
