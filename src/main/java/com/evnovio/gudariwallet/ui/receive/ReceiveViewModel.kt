/*
 * Keeps the receive screen's state in one StateFlow, replacing it whole on every transition from
 * Idle through AwaitingInvoice, InvoiceReady, PaymentReceived, LnurlWithdrawReady or Error.
 * createInvoice and executeWithdraw both ask the repository for an invoice inside viewModelScope,
 * and executeWithdraw then hands that invoice's bolt11 to the LNURL callback. Both success paths
 * end in InvoiceReady, which onIncomingPayment then turns into PaymentReceived when an event with
 * the same payment hash arrives. handleWithdrawResponse turns a scanned withdraw offer into state
 * and fires a one-shot navigation event. Error text falls back to strings the caller passes in.
 */
package com.evnovio.gudariwallet.ui.receive

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.evnovio.gudariwallet.api.LnurlScanResponse
import com.evnovio.gudariwallet.data.WalletRepository
import com.evnovio.gudariwallet.ui.ReceiveState
import com.evnovio.gudariwallet.ui.balance.IncomingPaymentEvent
import com.evnovio.gudariwallet.util.LnurlMetadataParser
import com.evnovio.gudariwallet.util.WalletConstants
import com.evnovio.gudariwallet.util.parseApiError
import java.time.LocalDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import timber.log.Timber

private const val TAG = "ReceiveViewModel"

class ReceiveViewModel(private val repo: WalletRepository) : ViewModel() {

    /**
     * Starts Idle, and every method here writes it directly rather than deriving it.
     */
    private val _receiveState = MutableStateFlow<ReceiveState>(ReceiveState.Idle)
    val receiveState: StateFlow<ReceiveState> = _receiveState

    /**
     * With no replay, only collectors active at emit time see the event. The one-slot buffer lets
     * tryEmit succeed while such a collector is still busy with the previous value.
     */
    private val _navigateToReceive = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val navigateToReceive: SharedFlow<Unit> = _navigateToReceive

    fun onIncomingPayment(event: IncomingPaymentEvent) {
        // Read once, so the type check and the hash comparison use the same snapshot.
        val rs = _receiveState.value
        // A payment event only matters while an invoice is shown, and only the payment of that
        // invoice completes it; any other payment (a tip to the Lightning address, say) is ignored.
        if (rs is ReceiveState.InvoiceReady && event.paymentHash == rs.paymentHash) {
            // Only the first eight characters of the hash are logged.
            Timber.d("BALANCE [WS RECEIVE] Marking invoice ${rs.paymentHash.take(8)}\u2026 as received")
            _receiveState.value = ReceiveState.PaymentReceived(
                amountSats = event.amountSats,
                memo = event.memo,
                checkingId = rs.paymentHash,
            )
        }
    }

    fun createInvoice(amountSats: Long, memo: String, failedToCreateInvoice: String) {
        viewModelScope.launch {
            // Set before the request so the screen shows progress, and overwritten by success or
            // error.
            _receiveState.value = ReceiveState.AwaitingInvoice
            runCatching { repo.createInvoice(amountSats, memo) }
                .onSuccess { result ->
                    // Fall back to a 10-minute expiry when none is given or it can't be parsed
                    val expiry = result.expiry?.let { exp ->
                        runCatching {
                            // The string must have no offset or zone, since ISO_LOCAL_DATE_TIME
                            // rejects one; a rejected value falls to the fallback below.
                            val parsed = LocalDateTime.parse(exp, DateTimeFormatter.ISO_LOCAL_DATE_TIME)
                            // Read as UTC and turned into epoch seconds, the same unit as the
                            // fallback.
                            parsed.toEpochSecond(ZoneOffset.UTC)
                        }.getOrNull()
                    } ?: (System.currentTimeMillis() / 1000 + 600)
                    _receiveState.value = ReceiveState.InvoiceReady(
                        bolt11 = result.bolt11,
                        paymentHash = result.paymentHash,
                        amountSats = amountSats,
                        memo = memo,
                        expiresAt = expiry,
                    )
                }
                .onFailure { e ->
                    Timber.e("RECEIVE [CREATE INVOICE ERROR] ${e.message}")
                    // The caller's text is the fallback when the error yields no message of its
                    // own.
                    _receiveState.value = ReceiveState.Error(parseApiError(e, failedToCreateInvoice))
                }
        }
    }

    /**
     * Once back at Idle, later payment events are ignored because no InvoiceReady is shown.
     */
    fun resetReceiveState() {
        _receiveState.value = ReceiveState.Idle
    }

    fun handleWithdrawResponse(raw: LnurlScanResponse, lnurl: String) {
        // Amounts arrive in millisats: the minimum rounds up and the maximum down, so 1500 msat
        // becomes 2 sats as a minimum and 1 sat as a maximum; a missing bound becomes 0.
        val minSats = ((raw.minWithdrawable ?: 0L) + 999L) / WalletConstants.MSAT_PER_SAT
        val maxSats = (raw.maxWithdrawable ?: 0L) / WalletConstants.MSAT_PER_SAT
        // A missing k1, callback or description becomes an empty string rather than null.
        _receiveState.value = ReceiveState.LnurlWithdrawReady(
            k1 = raw.k1 ?: "",
            callback = raw.callback ?: "",
            defaultDescription = raw.defaultDescription ?: "",
            minSats = minSats,
            maxSats = maxSats,
            domain = LnurlMetadataParser.extractDomain(raw.callback),
            lnurl = lnurl,
        )
        // The result of tryEmit is not checked.
        _navigateToReceive.tryEmit(Unit)
        Timber.d("LNURL-WITHDRAW [NAV EVENT] min=$minSats max=$maxSats sats \u2014 navigating to Receive")
    }

    fun executeWithdraw(
        k1: String,
        callback: String,
        amountSats: Long,
        memo: String,
        failedToCreateInvoice: String,
        withdrawRejected: String,
        withdrawFailed: String,
    ) {
        viewModelScope.launch {
            _receiveState.value = ReceiveState.AwaitingInvoice
            // The callback is contacted only after this invoice exists, since it needs the
            // invoice's bolt11.
            val invoiceResult = runCatching { repo.createInvoice(amountSats, memo) }
            if (invoiceResult.isFailure) {
                // On failure exceptionOrNull is not null, so the fallback only satisfies the type.
                val e = invoiceResult.exceptionOrNull() ?: Exception(failedToCreateInvoice)
                Timber.e("LNURL-WITHDRAW [INVOICE ERROR] ${e.message}")
                _receiveState.value = ReceiveState.Error(parseApiError(e, failedToCreateInvoice))
                return@launch
            }
            val invoice = invoiceResult.getOrThrow()
            Timber.d("LNURL-WITHDRAW [INVOICE] ${invoice.paymentHash} \u2014 submitting to callback")
            runCatching { repo.executeWithdraw(callback, k1, invoice.bolt11) }
                .onSuccess { response ->
                    if (response.status == "OK") {
                        Timber.d("LNURL-WITHDRAW [CALLBACK OK] waiting for push payment")
                        // Shows the invoice so onIncomingPayment can match its hash when the
                        // withdrawn funds arrive. The expiry here is always now plus 600 seconds,
                        // not the invoice's own expiry.
                        _receiveState.value = ReceiveState.InvoiceReady(
                            bolt11 = invoice.bolt11,
                            paymentHash = invoice.paymentHash,
                            amountSats = amountSats,
                            memo = memo,
                            expiresAt = System.currentTimeMillis() / 1000 + 600,
                        )
                    } else {
                        // A blank or missing reason is replaced by the caller's rejection text.
                        val reason = response.reason?.takeIf { it.isNotBlank() } ?: withdrawRejected
                        Timber.w("LNURL-WITHDRAW [CALLBACK ERR] $reason")
                        _receiveState.value = ReceiveState.Error(reason)
                    }
                }
                .onFailure { e ->
                    Timber.w("LNURL-WITHDRAW [CALLBACK FAIL] ${e.message}")
                    // Thrown errors from the callback use the withdrawFailed text as their
                    // fallback, unlike invoice errors.
                    _receiveState.value = ReceiveState.Error(parseApiError(e, withdrawFailed))
                }
        }
    }
}
