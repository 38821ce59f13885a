/*
 * Runs the send screen as a state machine held in sendState. scan classifies raw input and hands
 * it to a handler for BIP21 URIs, LUD17 URLs, bare BOLT11 invoices or LNURL lookups, and most of
 * these move the state through Scanning to a decoded, ready or error state. The pay methods set
 * Paying, call the repository or LnurlPayer, and pass each returned payment hash to
 * handlePaymentResult, which checks the payment once and polls only while it is pending. One-shot
 * outcomes, such as a completed payment or a scanned withdraw request, go out on events instead.
 * Alias lookups run in their own coroutines and patch the state only while it still has the
 * expected shape.
 */
package com.evnovio.gudariwallet.ui.send

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.evnovio.gudariwallet.api.LnurlScanResponse
import com.evnovio.gudariwallet.api.PaymentRecord
import com.evnovio.gudariwallet.api.RouteHintHop
import com.evnovio.gudariwallet.data.LnurlCacheRepository
import com.evnovio.gudariwallet.data.NodeAliasRepository
import com.evnovio.gudariwallet.data.WalletRepository
import com.evnovio.gudariwallet.ui.SendState
import com.evnovio.gudariwallet.util.Bip21Parser
import com.evnovio.gudariwallet.util.LnurlMetadataParser
import com.evnovio.gudariwallet.util.RouteHintAnalyzer
import com.evnovio.gudariwallet.util.SendInputDetector
import com.evnovio.gudariwallet.util.SendInputType
import com.evnovio.gudariwallet.util.WalletConstants
import com.evnovio.gudariwallet.util.lnurlProtocolError
import com.evnovio.gudariwallet.util.parseApiError
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import timber.log.Timber

private const val TAG = "SendViewModel"

/**
 * Handles the full Send flow: scanning/pasting a BOLT11 invoice or LNURL, decoding
 * it, and sending payment.
 */
class SendViewModel(
    private val repo: WalletRepository,
    private val aliasRepo: NodeAliasRepository,
    private val lnurlCache: LnurlCacheRepository,
    private val scanner: LnurlScanner,
    private val payer: LnurlPayer,
    private val poller: PaymentPoller,
) : ViewModel() {

    /**
     * With no replay and one extra buffer slot, tryEmit can hand over one event without
     * suspending. tryEmit never suspends, so when the slot is full it returns false and that event
     * is not delivered. An event emitted while nothing collects is discarded.
     */
    private val _events = MutableSharedFlow<SendEvent>(extraBufferCapacity = 1)
    val events: SharedFlow<SendEvent> = _events

    /**
     * Starts as Idle and is written by every handler below. The UI sees only the latest value,
     * because StateFlow conflates updates.
     */
    private val _sendState = MutableStateFlow<SendState>(SendState.Idle)
    val sendState: StateFlow<SendState> = _sendState

    /**
     * Puts the Send flow into an error state after a failed authentication attempt.
     */
    fun onAuthFailed(message: String, strings: SendStrings) {
        // authFailed is a formatter, so the caller's message is embedded in the localized text.
        _sendState.value = SendState.Error(strings.authFailed(message))
    }

    /**
     * Detection uses rawInput, as do the BIP21 and LUD17 handlers, which parse the original scheme
     * and query string. The BOLT11 and LNURL handlers get the normalized form.
     */
    fun scan(rawInput: String, strings: SendStrings) {
        val input = SendInputDetector.normalize(rawInput)
        val detectedType = SendInputDetector.detect(rawInput)
        Timber.d("SCAN [DETECT] input='$rawInput' → type=$detectedType")
        // The else branch sends every detected type not listed here to handleLnurlScan.
        when (detectedType) {
            SendInputType.Unknown -> {
                // Unknown input that begins with "keyauth", after trimming and case-folding, gets
                // its own message. Any other unknown input gets the generic one.
                val isLnurlAuth = rawInput.trim().lowercase().startsWith("keyauth")
                _sendState.value = SendState.Error(
                    if (isLnurlAuth) strings.lnurlAuthNotSupported else strings.unrecognisedInput
                )
            }
            SendInputType.Bip21 -> handleBip21Scan(rawInput, strings)
            SendInputType.Lud17Url -> handleLud17Scan(rawInput, strings)
            SendInputType.Bolt11 -> handleBolt11Scan(input, strings)
            else -> handleLnurlScan(input, strings)
        }
    }

    fun payBolt11(bolt11: String, strings: SendStrings) {
        viewModelScope.launch {
            // Payment proceeds only from Bolt11Decoded. Amount, memo, payee, alias and the
            // recorded bolt11 come from that state, while the bolt11 argument is the string
            // actually paid.
            val decoded = _sendState.value as? SendState.Bolt11Decoded ?: run {
                Timber.w("SEND [PAY BOLT11] called in unexpected state: ${_sendState.value::class.simpleName}")
                return@launch
            }
            // viewModelScope runs on Dispatchers.Main.immediate, so this line runs before the
            // first suspension. A second payBolt11 call made before the payment returns therefore
            // finds Paying and exits at the cast above.
            _sendState.value = SendState.Paying
            Timber.d("SEND [PAY BOLT11 START] Sending invoice to server")
            runCatching { repo.payBolt11(bolt11) }
                .onFailure { e ->
                    Timber.e("SEND [PAY BOLT11 ERROR] ${e.message}")
                    _sendState.value = SendState.Error(parseApiError(e, strings.paymentFailed))
                    return@launch
                }
                .onSuccess { confirmation ->
                    handlePaymentResult(
                        paymentHash = confirmation.paymentHash,
                        amountSats = decoded.amountSats,
                        bolt11 = decoded.bolt11,
                        memo = decoded.memo,
                        payeePubkey = decoded.payee,
                        nodeAlias = decoded.nodeAlias,
                        strings = strings
                    )
                }
        }
    }

    /**
     * Post-payment confirmation logic shared by payBolt11, payLnurl, and payLnurlInvoice.
     * Waits for settlement via PaymentPoller when the payment is still pending.
     */
    private suspend fun handlePaymentResult(
        paymentHash: String,
        amountSats: Long,
        bolt11: String? = null,
        memo: String? = null,
        payeePubkey: String? = null,
        nodeAlias: String? = null,
        strings: SendStrings
    ) {
        // A failed lookup becomes null and falls through to the check below. Neither status nor
        // pending can then read as pending, so it ends as paymentFailed without polling.
        val preCheck = runCatching { repo.getPaymentDetail(paymentHash) }.getOrNull()
        if (preCheck?.paid == true) {
            val feeSats = preCheck.details?.feeSat
            emitPaymentSent(paymentHash, amountSats, feeSats, bolt11, memo, payeePubkey, nodeAlias)
            return
        }
        val status = preCheck?.details?.status
        // Polling happens only when status is exactly "pending" or details.pending is true. For
        // example, status "failed" with pending false, or a result with no details, stops here
        // with paymentFailed.
        if (status != "pending" && preCheck?.details?.pending != true) {
            _sendState.value = SendState.Error(strings.paymentFailed)
            return
        }

        // Settled takes its fee from the poller. Failed and TimedOut map to the same paymentFailed
        // message, so a timed-out payment that settles later is not shown here.
        when (val result = poller.poll(paymentHash)) {
            is PaymentPoller.PollResult.Settled ->
                emitPaymentSent(paymentHash, amountSats, result.feeSats, bolt11, memo, payeePubkey, nodeAlias)
            is PaymentPoller.PollResult.Failed,
            is PaymentPoller.PollResult.TimedOut ->
                _sendState.value = SendState.Error(strings.paymentFailed)
        }
    }

    private suspend fun emitPaymentSent(
        paymentHash: String,
        amountSats: Long,
        feeSats: Long?,
        bolt11: String?,
        memo: String?,
        payeePubkey: String?,
        nodeAlias: String?
    ) {
        // The pending record carries whatever metadata the caller supplied. executeLnurlPayment
        // passes only the hash and amount, so bolt11, memo, payee and alias are null for that
        // path.
        _sendState.value = SendState.PaymentSent(
            amountSats = amountSats,
            feeSats = feeSats,
            paymentHash = paymentHash,
            pendingRecord = PaymentRecord.fromPayment(paymentHash, amountSats, feeSats, bolt11, memo, payeePubkey, nodeAlias)
        )
        // The state is set before the event, so a collector reacting to PaymentCompleted can read
        // PaymentSent from sendState.
        _events.tryEmit(SendEvent.PaymentCompleted)
    }

    fun payLnurl(
        rawRes: LnurlScanResponse,
        lnurl: String,
        amountMsat: Long,
        comment: String?,
        strings: SendStrings
    ) {
        viewModelScope.launch {
            // Unlike payBolt11, this sets Paying without checking the current state.
            _sendState.value = SendState.Paying
            executeLnurlPayment(rawRes, lnurl, amountMsat, comment, strings)
        }
    }

    private suspend fun executeLnurlPayment(
        rawRes: LnurlScanResponse,
        lnurl: String,
        amountMsat: Long,
        comment: String?,
        strings: SendStrings
    ) {
        // payer.pay returns a Result carrying the payment hash. A failure becomes an Error through
        // parseApiError, with paymentFailed passed as the default message.
        val result = payer.pay(rawRes, lnurl, amountMsat, comment)
        result.fold(
            onSuccess = { paymentHash ->
                handlePaymentResult(paymentHash, amountMsat / WalletConstants.MSAT_PER_SAT, strings = strings)
            },
            onFailure = { e ->
                _sendState.value = SendState.Error(parseApiError(e, strings.paymentFailed))
            }
        )
    }

    fun fetchLnurlInvoice(
        rawRes: LnurlScanResponse,
        lnurl: String,
        domain: String,
        amountMsat: Long,
        comment: String?,
        strings: SendStrings
    ) {
        viewModelScope.launch {
            // This is Scanning, not Paying, because the method only fetches and decodes an
            // invoice. Nothing is paid until payLnurlInvoice.
            _sendState.value = SendState.Scanning
            val bolt11 = runCatching {
                // The callback is asked for an invoice for this amount and comment. Any failure
                // ends the flow with couldNotFetchInvoice.
                repo.fetchLnurlCallbackInvoice(rawRes, amountMsat, comment)
            }.getOrElse { e ->
                Timber.e("LNURL [FETCH INVOICE ERR] ${e.message}")
                _sendState.value = SendState.Error(parseApiError(e, strings.couldNotFetchInvoice))
                return@launch
            }

            // The invoice is decoded through the repository to obtain the payee, route hints,
            // payment hash and timestamps shown to the user.
            val decoded = runCatching { repo.decodeBolt11(bolt11) }.getOrElse { e ->
                Timber.e("LNURL [DECODE ERR] ${e.message}")
                _sendState.value = SendState.Error(parseApiError(e, strings.couldNotDecodeInvoice))
                return@launch
            }

            // Risk is analyzed against the requested amountMsat, not against an amount read from
            // the decoded invoice.
            val routeRisk = RouteHintAnalyzer.analyze(amountMsat, decoded.routeHints)
            Timber.d("LNURL [INVOICE READY] amountMsat=$amountMsat routeRisk=${routeRisk?.level} hints=${decoded.routeHints.size}")
            // nodeAlias starts as null and routeHintAliases as empty. resolveAliasesInBackground
            // fills them in once lookups return.
            _sendState.value = SendState.LnurlInvoiceReady(
                bolt11 = bolt11,
                amountSats = amountMsat / WalletConstants.MSAT_PER_SAT,
                memo = decoded.memo,
                domain = domain,
                lnurl = lnurl,
                rawRes = rawRes,
                amountMsat = amountMsat,
                comment = comment,
                payee = decoded.payee,
                nodeAlias = null,
                routeRisk = routeRisk,
                allRouteHints = decoded.routeHints,
                routeHintAliases = emptyMap(),
                paymentHash = decoded.paymentHash,
                createdAt = decoded.createdAt,
                expiresAt = decoded.expiresAt
            )
            // This is called after the state is set, so the copy lambdas find LnurlInvoiceReady.
            // The payee alias is applied only while the payee still matches this invoice.
            // Route-hint aliases are added to whichever LnurlInvoiceReady is current.
            resolveAliasesInBackground(
                payee = decoded.payee,
                routeHints = decoded.routeHints,
                copyAlias = { s, alias -> (s as? SendState.LnurlInvoiceReady)?.takeIf { it.payee == decoded.payee }?.copy(nodeAlias = alias) },
                copyHint = { s, pubkey, alias -> (s as? SendState.LnurlInvoiceReady)?.let {
                    // Adding the pair inserts the alias for this pubkey, or replaces an existing
                    // one.
                    it.copy(routeHintAliases = it.routeHintAliases + (pubkey to alias))
                }}
            )
        }
    }

    /**
     * The invoice comes from the state parameter, not from _sendState, so the payment goes ahead
     * even if the state has moved on.
     */
    fun payLnurlInvoice(state: SendState.LnurlInvoiceReady, strings: SendStrings) {
        viewModelScope.launch {
            _sendState.value = SendState.Paying

            // The invoice is paid directly first. On any failure the state stays Paying, and
            // executeLnurlPayment reruns the LNURL flow with the original scan response, amount
            // and comment. Its outcome replaces the state.
            runCatching { repo.payBolt11(state.bolt11) }.fold(
                onSuccess = { confirmation ->
                    handlePaymentResult(
                        paymentHash = confirmation.paymentHash,
                        amountSats = state.amountSats,
                        bolt11 = state.bolt11,
                        memo = state.memo,
                        payeePubkey = state.payee,
                        nodeAlias = state.nodeAlias,
                        strings = strings
                    )
                },
                onFailure = { e ->
                    Timber.w("LNURL [PAY INVOICE DIRECT FAIL] ${e.message} — falling back to payLnurl")
                    executeLnurlPayment(state.rawRes, state.lnurl, state.amountMsat, state.comment, strings)
                }
            )
        }
    }

    /**
     * Resets the Send flow state back to Idle.
     */
    fun resetSendState() {
        // Only the state is reset. Coroutines already launched keep running and write their
        // results when they finish, while alias patches are ignored because Idle matches neither
        // copy lambda.
        _sendState.value = SendState.Idle
    }

    // ── BIP21 URI scanning ────────────────────────────────────────────────────

    /**
     * Handles a BIP21 URI scan: extracts the best available payment method in
     * priority order (BOLT11, then LNURL), then recursively calls [scan]
     * with just that payment method string. URIs without either produce an
     * on-chain-not-supported error.
     */
    private fun handleBip21Scan(rawInput: String, strings: SendStrings) {
        // The lightning parameter takes priority, then lnurl, then lnurlp.
        val params = Bip21Parser.parseParams(rawInput)

        val lightning = params["lightning"]  // BOLT11
        val lnurl = params["lnurl"] ?: params["lnurlp"]

        when {
            // The extracted value goes through detection again, so a lightning parameter that is
            // not recognised ends as the Unknown error.
            lightning != null -> scan(lightning, strings)
            lnurl != null -> scan(lnurl, strings)
            else -> _sendState.value = SendState.Error(strings.onChainNotSupported)
        }
    }

    // ── LUD17 URI scanning ────────────────────────────────────────────────────

    /**
     * Handles a LUD17 URI scanned directly from a QR code.
     *
     * lnurlc:// channel requests are rejected; for any other scheme the scheme is
     * replaced with https:// and the URL is fetched directly via
     * [WalletRepository.fetchLnurlDirect].
     */
    private fun handleLud17Scan(rawInput: String, strings: SendStrings) {
        val normalized = rawInput.trim()
        val scheme = normalized.lowercase().substringBefore("://")

        // lnurlc:// is a channel request — not a payment flow
        if (scheme == "lnurlc") {
            _sendState.value = SendState.Error(strings.channelRequestNotSupported)
            return
        }

        // Replace the scheme with https:// and fetch directly.
        val httpsUrl = "https://" + normalized.substringAfter("://")
        Timber.d("LUD17 [FETCH] $httpsUrl")
        _sendState.value = SendState.Scanning
        viewModelScope.launch {
            runCatching { repo.fetchLnurlDirect(httpsUrl) }.fold(
                onSuccess = { res ->
                    Timber.d("LUD17 [RESPONSE] tag=${res.tag}")
                    when (res.tag) {
                        "payRequest" -> {
                            // The response is cached under the https URL, not the raw input, and
                            // only for payRequest.
                            lnurlCache.put(httpsUrl, res)
                            _sendState.value = buildLnurlReadyState(res, httpsUrl)
                        }
                        "withdrawRequest" -> {
                            // The state stays at Scanning. The withdraw request is delivered as an
                            // event instead.
                            emitWithdrawScanned(res, httpsUrl)
                        }
                        else -> _sendState.value = SendState.Error(strings.unsupportedType(res.tag ?: "unknown"))
                    }
                },
                onFailure = { e ->
                    Timber.e("LUD17 [ERROR] ${e.message}")
                    _sendState.value = SendState.Error(parseApiError(e, strings.couldNotResolveAddress))
                }
            )
        }
    }

    // ── BOLT11 bare invoice scan ──────────────────────────────────────────────

    private fun handleBolt11Scan(input: String, strings: SendStrings) {
        // This is set before launching, so the UI shows progress as soon as scan returns.
        _sendState.value = SendState.Scanning
        viewModelScope.launch {
            val decoded = runCatching { repo.decodeBolt11(input) }.getOrElse { e ->
                Timber.e("SEND [DECODE ERROR] ${e.message}")
                _sendState.value = SendState.Error(parseApiError(e, strings.couldNotDecodeInvoice))
                return@launch
            }
            // The decoded amount is in sats and analyze takes msat, the same unit
            // fetchLnurlInvoice passes, so it is scaled up here.
            val routeRisk = RouteHintAnalyzer.analyze(decoded.amountSats * WalletConstants.MSAT_PER_SAT, decoded.routeHints)
            // The normalized input is stored, and payBolt11 later records this value as the
            // invoice.
            _sendState.value = SendState.Bolt11Decoded(
                bolt11 = input,
                amountSats = decoded.amountSats,
                memo = decoded.memo,
                payee = decoded.payee,
                routeRisk = routeRisk,
                allRouteHints = decoded.routeHints,
                routeHintAliases = emptyMap(),
                nodeAlias = null,
                paymentHash = decoded.paymentHash,
                createdAt = decoded.createdAt,
                expiresAt = decoded.expiresAt
            )
            // The same alias rules as in fetchLnurlInvoice apply here, with Bolt11Decoded as the
            // expected state.
            resolveAliasesInBackground(
                payee = decoded.payee,
                routeHints = decoded.routeHints,
                copyAlias = { s, alias -> (s as? SendState.Bolt11Decoded)?.takeIf { it.payee == decoded.payee }?.copy(nodeAlias = alias) },
                copyHint = { s, pubkey, alias -> (s as? SendState.Bolt11Decoded)?.let {
                    it.copy(routeHintAliases = it.routeHintAliases + (pubkey to alias))
                }}
            )
        }
    }

    // ── LNURL / Lightning Address scan ────────────────────────────────────────

    private fun handleLnurlScan(input: String, strings: SendStrings) {
        _sendState.value = SendState.Scanning
        viewModelScope.launch {
            // The scanner returns the response and a flag saying whether it came from the cache.
            val (raw, fromCacheHit) = scanner.scan(input).getOrElse { e ->
                _sendState.value = SendState.Error(parseApiError(e, strings.couldNotResolveAddress))
                return@launch
            }

            // The protocol error is checked before caching, so error responses are never stored.
            lnurlProtocolError(raw)?.let { protocolError ->
                Timber.w("LNURL [SCAN PROTO ERR] $protocolError")
                _sendState.value = SendState.Error(protocolError)
                return@launch
            }

            // A cache hit is not written again. Entries are keyed by the normalized input.
            if (!fromCacheHit) {
                lnurlCache.put(input, raw)
            }

            // A withdrawRequest leaves the state at Scanning. A null tag maps to emptyResponse,
            // and any other tag is named in unsupportedType.
            when (raw.tag) {
                "payRequest" -> _sendState.value = buildLnurlReadyState(raw, input)
                "withdrawRequest" -> emitWithdrawScanned(raw, input)
                null -> _sendState.value = SendState.Error(strings.emptyResponse)
                else -> _sendState.value = SendState.Error(strings.unsupportedType(raw.tag))
            }
        }
    }

    /** Emits [SendEvent.WithdrawScanned]. */
    private fun emitWithdrawScanned(raw: LnurlScanResponse, lnurl: String) {
        // The Boolean from tryEmit is not checked. Delivery follows the buffer rules on _events.
        _events.tryEmit(SendEvent.WithdrawScanned(raw, lnurl))
    }

    /**
     * A missing callback becomes an empty string and missing limits or commentAllowed become 0.
     * The limits are converted to sats by truncating integer division.
     */
    private fun buildLnurlReadyState(raw: LnurlScanResponse, lnurl: String): SendState.LnurlReady =
        SendState.LnurlReady(
            callback = raw.callback ?: "",
            description = LnurlMetadataParser.parseDescription(raw.metadata),
            domain = LnurlMetadataParser.extractDomain(raw.callback),
            minSats = (raw.minSendable ?: 0L) / WalletConstants.MSAT_PER_SAT,
            maxSats = (raw.maxSendable ?: 0L) / WalletConstants.MSAT_PER_SAT,
            commentAllowed = raw.commentAllowed ?: 0,
            lnurl = lnurl,
            rawRes = raw
        )

    /**
     * Fires background coroutines to resolve payee + route-hint aliases.
     * [copyAlias] copies the payee alias onto the ready state, returning null if the
     * state is no longer the expected type/instance (i.e. user navigated away).
     * [copyHint] copies a route-hint alias onto the ready state under the same rules.
     */
    private fun resolveAliasesInBackground(
        payee: String?,
        routeHints: List<RouteHintHop>,
        copyAlias: (SendState, String) -> SendState?,
        copyHint: (SendState, String, String) -> SendState?
    ) {
        // A null payee skips only the payee lookup. Route-hint lookups still run.
        if (payee != null) {
            viewModelScope.launch {
                val alias = aliasRepo.resolve(payee) ?: return@launch
                // update retries its compare-and-set, so patches from the sibling coroutines do
                // not overwrite each other. A null from the lambda keeps the current state.
                _sendState.update { s -> copyAlias(s, alias) ?: s }
            }
        }
        // distinct ensures each pubkey gets one lookup coroutine, even if it appears in several
        // hints. An unresolved alias changes nothing.
        routeHints.map { it.publicKey }.distinct().forEach { pubkey ->
            viewModelScope.launch {
                val alias = aliasRepo.resolve(pubkey) ?: return@launch
                _sendState.update { s -> copyHint(s, pubkey, alias) ?: s }
            }
        }
    }
}
