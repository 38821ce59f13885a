/*
 * Builds the wallet's dependency graph by hand and gives Android a single WalletViewModel that
 * holds the balance, fiat, receive, send and clipboard view models. Each create call constructs
 * fresh stores, repositories and helpers, so two created instances share nothing. Within one
 * graph, a single repo instance and a single secret store are passed to every component that takes
 * them. Construction order follows constructor needs, and the balance-to-fiat callback is wired
 * only after both view models exist.
 */
package com.evnovio.gudariwallet.ui

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.evnovio.gudariwallet.api.LNbitsClient
import com.evnovio.gudariwallet.api.NodeAliasClient
import com.evnovio.gudariwallet.data.BalancePrefsStore
import com.evnovio.gudariwallet.data.FiatDataStore
import com.evnovio.gudariwallet.data.LNbitsWalletRepository
import com.evnovio.gudariwallet.data.LightningAddressStore
import com.evnovio.gudariwallet.data.LnurlCacheRepository
import com.evnovio.gudariwallet.data.NodeAliasServiceRepository
import com.evnovio.gudariwallet.data.PaymentCacheRepository
import com.evnovio.gudariwallet.security.EncryptedSecretStore
import com.evnovio.gudariwallet.service.NodeAliasService
import com.evnovio.gudariwallet.ui.balance.BalanceViewModel
import com.evnovio.gudariwallet.ui.clipboard.ClipboardViewModel
import com.evnovio.gudariwallet.ui.fiat.FiatViewModel
import com.evnovio.gudariwallet.ui.receive.ReceiveViewModel
import com.evnovio.gudariwallet.ui.send.LnurlPayer
import com.evnovio.gudariwallet.ui.send.LnurlScanner
import com.evnovio.gudariwallet.ui.send.PaymentPoller
import com.evnovio.gudariwallet.ui.send.SendViewModel

class WalletViewModelFactory(private val app: Application) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        val secrets = EncryptedSecretStore(app)
        val api     = LNbitsClient.create(secrets)
        val nodeAliasSvc  = NodeAliasService(NodeAliasClient(), app)
        val aliasRepo     = NodeAliasServiceRepository(nodeAliasSvc)
        val repo    = LNbitsWalletRepository(api, secrets)
        val lnurlCache    = LnurlCacheRepository(app)
        val lnurlScanner  = LnurlScanner(repo, lnurlCache)
        val lnurlPayer    = LnurlPayer(repo, lnurlScanner, lnurlCache)
        val poller        = PaymentPoller(repo)
        val paymentCache  = PaymentCacheRepository(app)
        val fiatDataStore = FiatDataStore(app)
        val balancePrefs = BalancePrefsStore(app)
        val lnAddressStore = LightningAddressStore(app)

        val balanceVm = BalanceViewModel(repo, balancePrefs)
        val fiatVm    = FiatViewModel(repo, balancePrefs, balanceVm, fiatDataStore)

        val receiveVm = ReceiveViewModel(repo)
        val sendVm    = SendViewModel(
            repo, aliasRepo, lnurlCache, lnurlScanner, lnurlPayer, poller
        )
        // Both lambdas are evaluated at call time, so the own invoice is the current bolt11 only
        // while the receive state is InvoiceReady, and null otherwise.
        val clipboardVm = ClipboardViewModel(
            ownInvoice = { (receiveVm.receiveState.value as? ReceiveState.InvoiceReady)?.bolt11 },
            ownAddress = { lnAddressStore.currentAddress },
        )

        // This is set only after fiatVm exists, because fiatVm itself takes balanceVm. From then
        // on, each balance refresh is forwarded to fiatVm.
        balanceVm.onBalanceRefreshed = { fiatVm.onBalanceRefreshed() }

        return WalletViewModel(
            repo, aliasRepo, paymentCache,
            balancePrefs, lnAddressStore,
            balanceVm, fiatVm, receiveVm, sendVm, clipboardVm,
        ) as T
    }
}
