package com.evnovio.gudariwallet.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.evnovio.gudariwallet.api.LnurlScanResponse
import com.evnovio.gudariwallet.data.BalancePrefsStore
import com.evnovio.gudariwallet.data.LightningAddressStore
import com.evnovio.gudariwallet.data.NodeAliasRepository
import com.evnovio.gudariwallet.data.PaymentCacheRepository
import com.evnovio.gudariwallet.data.WalletRepository
import com.evnovio.gudariwallet.ui.balance.BalanceViewModel
import com.evnovio.gudariwallet.ui.clipboard.ClipboardViewModel
import com.evnovio.gudariwallet.ui.fiat.FiatViewModel
import com.evnovio.gudariwallet.ui.receive.ReceiveViewModel
import com.evnovio.gudariwallet.ui.send.SendEvent
import com.evnovio.gudariwallet.ui.send.SendStrings
import com.evnovio.gudariwallet.ui.send.SendViewModel
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * File-private, so only code in this file logs under this tag.
 */
private const val TAG = "WalletViewModel"

/**
 * Thin coordinator that delegates to focused domain ViewModels:
 * [BalanceViewModel], [FiatViewModel], [ReceiveViewModel],
 * [SendViewModel], and [ClipboardViewModel].
 *
 * Also owns the Lightning address lifecycle (fetch + cache on init) and
 * forwards the incoming-payment stream to [ReceiveViewModel].
 */
class WalletViewModel(
    val repo: WalletRepository,
    val aliasRepo: NodeAliasRepository,
    val paymentCache: PaymentCacheRepository,
    private val balancePrefs: BalancePrefsStore,
    private val lnAddressStore: LightningAddressStore,
    // ── Domain ViewModels ─────────────────────────────────────────────────
    val balanceVm: BalanceViewModel,
    val fiatVm: FiatViewModel,
    val receiveVm: ReceiveViewModel,
    val sendVm: SendViewModel,
    val clipboardVm: ClipboardViewModel,
) : ViewModel() {

    // ── Send events ───────────────────────────────────────────────────────
    val sendEvents: SharedFlow<SendEvent> = sendVm.events

    // ── Lightning address — reads from the store ──────────────────────────
    val lightningAddress: StateFlow<String?> = lnAddressStore.lightningAddressFlow
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    // ── init ──────────────────────────────────────────────────────────────
    init {
        // Bridge balance sub-VM's incoming-payment stream into ReceiveViewModel
        observePaymentEvents()
        // Kick off Lightning address fetch with TTL logic
        fetchLightningAddress()
        // Warm up the node alias repository.
        viewModelScope.launch { aliasRepo.warmUp() }
    }

    // ── Forwarding: balance ───────────────────────────────────────────────
    val balanceState: StateFlow<BalanceState> get() = balanceVm.balanceState
    fun refreshBalance() = balanceVm.refreshBalance()

    // ── Forwarding: fiat ──────────────────────────────────────────────────
    val balanceHidden: StateFlow<Boolean> get() = fiatVm.balanceHidden
    val selectedCurrency: StateFlow<String?> get() = fiatVm.selectedCurrency
    val fiatSatsPerUnit: StateFlow<Double?> get() = fiatVm.fiatSatsPerUnit
    fun toggleBalanceVisibility() = fiatVm.toggleBalanceVisibility()
    fun setSelectedCurrency(currency: String?) = fiatVm.setSelectedCurrency(currency)
    suspend fun getSupportedCurrencies(): List<String> = fiatVm.getSupportedCurrencies()
    /**
     * This is a plain getter rather than a flow. Each read asks fiatVm for its current value, so
     * callers do not see later changes unless they read again. fiatCurrency behaves the same way.
     */
    val fiatRate: Double? get() = fiatVm.fiatRate
    val fiatCurrency: String? get() = fiatVm.fiatCurrency

    // ── Forwarding: receive ───────────────────────────────────────────────
    val receiveState: StateFlow<ReceiveState> get() = receiveVm.receiveState
    val navigateToReceive get() = receiveVm.navigateToReceive
    /**
     * The error text comes from the caller and is passed through unchanged. The same applies to
     * the withdraw messages and to SendStrings below.
     */
    fun createInvoice(amountSats: Long, memo: String, failedToCreateInvoice: String) =
        receiveVm.createInvoice(amountSats, memo, failedToCreateInvoice)
    fun resetReceiveState() = receiveVm.resetReceiveState()
    fun executeWithdraw(
        k1: String, callback: String, amountSats: Long, memo: String,
        failedToCreateInvoice: String, withdrawRejected: String, withdrawFailed: String,
    ) = receiveVm.executeWithdraw(k1, callback, amountSats, memo, failedToCreateInvoice, withdrawRejected, withdrawFailed)

    // ── Forwarding: send ──────────────────────────────────────────────────
    val sendState: StateFlow<SendState> get() = sendVm.sendState
    /**
     * Each send action only forwards to sendVm. Results arrive through sendState and sendEvents,
     * not through a return value.
     */
    fun scan(rawInput: String, strings: SendStrings) = sendVm.scan(rawInput, strings)
    fun payBolt11(bolt11: String, strings: SendStrings) = sendVm.payBolt11(bolt11, strings)
    /**
     * Amounts are in millisatoshis here, whereas createInvoice takes whole sats. For example, 21
     * sats is 21000 msat.
     */
    fun payLnurl(rawRes: LnurlScanResponse, lnurl: String, amountMsat: Long, comment: String?, strings: SendStrings) =
        sendVm.payLnurl(rawRes, lnurl, amountMsat, comment, strings)
    fun fetchLnurlInvoice(
        rawRes: LnurlScanResponse, lnurl: String, domain: String,
        amountMsat: Long, comment: String?, strings: SendStrings,
    ) = sendVm.fetchLnurlInvoice(rawRes, lnurl, domain, amountMsat, comment, strings)
    fun payLnurlInvoice(state: SendState.LnurlInvoiceReady, strings: SendStrings) =
        sendVm.payLnurlInvoice(state, strings)
    fun onAuthFailed(message: String, strings: SendStrings) = sendVm.onAuthFailed(message, strings)
    fun resetSendState() = sendVm.resetSendState()
    /**
     * A withdraw scan brings funds in, so it goes to receiveVm even though it is listed with the
     * send forwarders.
     */
    fun handleWithdrawScanned(raw: LnurlScanResponse, lnurl: String) =
        receiveVm.handleWithdrawResponse(raw, lnurl)

    // ── Forwarding: clipboard ─────────────────────────────────────────────
    val clipboardOfferState: StateFlow<ClipboardOfferState> get() = clipboardVm.clipboardOfferState
    fun checkClipboard(text: String?) = clipboardVm.checkClipboard(text)
    fun dismissClipboardOffer() = clipboardVm.dismissClipboardOffer()

    // ── Internal wiring ───────────────────────────────────────────────────

    private fun observePaymentEvents() {
        // The collection runs for the whole life of viewModelScope. Every incoming-payment event
        // from balanceVm is handed to receiveVm in the order it arrives, and forwarding stops only
        // when this ViewModel is cleared.
        viewModelScope.launch {
            // Forward incoming-payment events from BalanceViewModel to ReceiveViewModel.
            balanceVm.incomingPayment.collect { event ->
                receiveVm.onIncomingPayment(event)
            }
        }
    }

    // ── Lightning address fetch with TTL ──────────────────────────────────────
    //
    // Strategy:
    //   1. If the cache is still fresh → do nothing; the store's flow already
    //      holds the cached value.
    //   2. If the cache is stale → call the API.
    //      • Success (non-null): persist the new address.
    //      • Success (null — no pay link / username configured): log only;
    //         the store is left untouched.
    //      • Failure (exception): do NOT touch the store. The existing cached
    //         value is left in place as the fallback.
    //
    private fun fetchLightningAddress() {
        viewModelScope.launch {
            // When the cache is fresh, no request is made. lightningAddress already carries the
            // stored value because it is collected eagerly from the store's flow.
            if (!lnAddressStore.isCacheStale()) {
                Timber.d("LNADDR [TTL     ] cache is fresh — skipping network fetch")
                return@launch
            }
            // runCatching turns any exception from the API call into a logged failure. The store
            // is written only on a non-null success, so a failed or empty fetch keeps the
            // previously cached address visible.
            runCatching { repo.getLightningAddress() }
                .onSuccess { address ->
                    if (address != null) {
                        Timber.d("LNADDR [FETCH OK ] fetched from API: \"$address\" — updating cache")
                        // Writing to the store is the only way lightningAddress changes. The new
                        // value reaches observers through lnAddressStore.lightningAddressFlow
                        // rather than being set here directly.
                        lnAddressStore.setLightningAddress(address)
                    } else {
                        Timber.d("LNADDR [FETCH OK ] fetched from API: no pay link / username configured")
                    }
                }
                .onFailure { e ->
                    Timber.w("LNADDR [FETCH ERR] API call failed (${e.message}) — falling back to cached value")
                    // Leave the existing cache entry untouched.
                }
        }
    }
}
