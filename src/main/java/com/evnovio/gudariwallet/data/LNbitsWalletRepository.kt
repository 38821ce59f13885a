package com.evnovio.gudariwallet.data

import android.net.Uri
import com.evnovio.gudariwallet.api.CreateInvoiceRequest
import com.evnovio.gudariwallet.api.DecodeInvoiceRequest
import com.evnovio.gudariwallet.api.LNbitsApi
import com.evnovio.gudariwallet.api.LnurlPayRes
import com.evnovio.gudariwallet.api.LnurlScanResponse
import com.evnovio.gudariwallet.api.NwcGetResponse
import com.evnovio.gudariwallet.api.NwcRegistrationRequest
import com.evnovio.gudariwallet.api.PaginatedPaymentsResponse
import com.evnovio.gudariwallet.api.PayInvoiceRequest
import com.evnovio.gudariwallet.api.PayLnurlRequest
import com.evnovio.gudariwallet.api.PaymentDetailResponse
import com.evnovio.gudariwallet.api.PaymentRecord
import com.evnovio.gudariwallet.api.WithdrawCallbackResponse
import com.evnovio.gudariwallet.security.SecretStore
import com.evnovio.gudariwallet.util.Bolt11Decoder
import com.evnovio.gudariwallet.util.LnurlBech32
import com.evnovio.gudariwallet.util.LnurlMetadataParser
import com.evnovio.gudariwallet.util.WalletConstants
import java.time.Instant
import timber.log.Timber

/**
 * File-private, so the same name in other files of this package does not clash.
 */
private const val TAG = "LNbitsWalletRepo"

/**
 * [WalletRepository] implementation backed by LNbits.
 *
 * API calls are delegated to [LNbitsApi]; [secrets] supplies the wallet keys
 * and the configured LNbits base URL.
 */
class LNbitsWalletRepository(
    private val api: LNbitsApi,
    private val secrets: SecretStore,
) : WalletRepository {

    /**
     * Fetches the wallet balance from [LNbitsApi.getWallet] and converts the
     * balance from millisatoshis to satoshis.
     *
     * The wallet *invoice key* is used for this read-only operation.
     *
     * @return [WalletBalance] with the balance in satoshis.
     */
    override suspend fun getBalance(): WalletBalance {
        // Read-only calls in this class use the invoice key. Payments and NWC key and config
        // management use the admin key.
        val walletKey = secrets.invoiceKey()
        val wallet    = api.getWallet(walletKey)
        // Integer division truncates any sub-satoshi remainder, so a balance of 1_999 msat is
        // reported as 1 sat and 999 msat as 0.
        return WalletBalance(sats = wallet.balance / WalletConstants.MSAT_PER_SAT)
    }

    /**
     * Creates a BOLT11 invoice by calling [LNbitsApi.createInvoice].
     *
     * The wallet *invoice key* is used.
     *
     * @param amountSats Invoice amount in satoshis.
     * @param memo       Description for the invoice.  Defaults to `"Gudari Wallet"` when blank.
     * @return [CreatedInvoice] with the BOLT11 string, payment hash, and expiry duration.
     */
    override suspend fun createInvoice(amountSats: Long, memo: String): CreatedInvoice {
        val walletKey = secrets.invoiceKey()
        // A blank memo, including one made only of whitespace, is replaced with "Gudari Wallet".
        val response  = api.createInvoice(
            walletKey,
            CreateInvoiceRequest(out = false, amount = amountSats, memo = memo.ifBlank { "Gudari Wallet" }),
        )
        return CreatedInvoice(
            bolt11      = response.paymentRequest,
            paymentHash = response.paymentHash,
            expiry      = response.expiry,
        )
    }

    /**
     * Checks whether the invoice identified by [paymentHash] has been paid
     * by delegating to [LNbitsApi.checkPayment].
     *
     * @param paymentHash The payment hash returned by [createInvoice].
     * @return `true` if the invoice is settled; `false` otherwise.
     */
    override suspend fun isPaymentReceived(paymentHash: String): Boolean {
        val walletKey = secrets.invoiceKey()
        // An unpaid and an unknown-but-returned payment both read as false; only paid == true
        // reports success.
        return api.checkPayment(walletKey, paymentHash).paid
    }

    /**
     * Decodes a BOLT11 invoice, locally first via [Bolt11Decoder].
     *
     * Falls back to [LNbitsApi.decodeInvoice] only if the local decode fails.
     *
     * @return [DecodedBolt11] with all available fields populated.
     * @throws UnsupportedOperationException if the network-decoded invoice carries no
     *   amount or no payment hash — both are unsupported for wallet payment.
     */
    override suspend fun decodeBolt11(bolt11: String): DecodedBolt11 {
        // --- Try local decode first — no network round-trip needed -------------
        val localDecoded = runCatching { Bolt11Decoder.decode(bolt11) }.getOrNull()

        // Any exception from the local decoder, or a null result, leads to the network fallback
        // below.
        if (localDecoded != null) {
            Timber.i("decodeBolt11: decoded locally ✓")
            return localDecoded
        }

        // --- Fallback: ask the backend -----------------------------------------
        Timber.w("decodeBolt11: local decode failed, falling back to network")
        val walletKey     = secrets.invoiceKey()
        val decoded       = api.decodeInvoice(walletKey, DecodeInvoiceRequest(data = bolt11))
        Timber.i("decodeBolt11: decoded via network ✓")
        // A missing amount and an amount of 0 or less are both rejected. Only the network path
        // checks this; a locally decoded invoice is returned as is.
        val amountMsat    = decoded.amountMsat?.takeIf { it > 0 }
            ?: throw UnsupportedOperationException(
                "Zero-amount invoices are not supported. Please ask the sender to specify an amount.",
            )
        val paymentHash   = decoded.paymentHash
            ?: throw UnsupportedOperationException("Invoice is missing a payment hash and cannot be paid.")
        // The decodeInvoice response does not carry timestamp/expiry, so they are
        // approximated as "now" / "now + 1 h".
        Timber.w("decodeBolt11: network response has no timestamp/expiry — using Instant.now() + 1h as fallback")
        // The expiry is 3_600 seconds after the decode time, not after the invoice's real creation
        // time. A UI countdown based on it can therefore outlast the invoice itself.
        val createdAt     = Instant.now()
        val expiresAt     = createdAt.plusSeconds(3_600)
        return DecodedBolt11(
            amountSats          = amountMsat / WalletConstants.MSAT_PER_SAT,
            memo                = decoded.description ?: "",
            payee               = decoded.payee?.ifBlank { null },
            routeHints          = decoded.routeHints?.flatten() ?: emptyList(),
            paymentHash         = paymentHash,
            createdAt           = createdAt,
            expiresAt           = expiresAt,
            fallbackAddress     = null,
        )
    }

    /**
     * Scans an LNURL via the backend.
     *
     * Passes [code] unchanged to [LNbitsApi.lnurlScan] and returns a [ScannedLnurl]
     * with the tag, callback, amount limits (converted from msats to sats),
     * description, and domain.
     *
     * @param code Raw LNURL string as scanned by the QR reader.
     * @return [ScannedLnurl] ready for the UI to present a pay or withdraw dialog.
     */
    override suspend fun scanLnurl(code: String): ScannedLnurl {
        // The backend resolves the LNURL itself. scanLnurlDirect is the on-device alternative.
        val walletKey = secrets.invoiceKey()
        val res       = api.lnurlScan(walletKey, code)
        // A missing minSendable or maxSendable becomes 0 sats, and a missing commentAllowed
        // becomes 0. Both limits are truncated from msat, so 1_500 msat becomes 1 sat.
        return ScannedLnurl(
            tag            = res.tag,
            callback       = res.callback,
            minSats        = (res.minSendable ?: 0L) / WalletConstants.MSAT_PER_SAT,
            maxSats        = (res.maxSendable ?: 0L) / WalletConstants.MSAT_PER_SAT,
            description    = LnurlMetadataParser.parseDescription(res.metadata),
            domain         = LnurlMetadataParser.extractDomain(res.callback),
            commentAllowed = res.commentAllowed ?: 0,
            rawRes         = res,
        )
    }

    // ── Direct (no-backend) LNURL ──────────────────────────────────────────────

    /**
     * Fetches the metadata object at [httpsUrl] directly via [LNbitsApi.fetchLnurlMetadata].
     */
    override suspend fun fetchLnurlDirect(httpsUrl: String): LnurlScanResponse =
        api.fetchLnurlMetadata(httpsUrl)

    /**
     * Resolves [code] (bech32 LNURL or user@domain lightning address) to an HTTPS
     * metadata URL on-device, then fetches it directly via [LNbitsApi.fetchLnurlMetadata].
     */
    override suspend fun scanLnurlDirect(code: String): ScannedLnurl {
        val httpsUrl = when {
            "@" in code -> {
                // The split runs on the trimmed code, and the size check runs before
                // destructuring. "a@b@c" yields three parts and fails with
                // IllegalArgumentException instead of silently dropping a segment.
                val (user, domain) = code.trim().split("@")
                    .also { require(it.size == 2) { "Invalid Lightning Address: $code" } }
                "https://$domain/.well-known/lnurlp/$user"
            }
            else -> LnurlBech32.decode(code)
                ?: throw IllegalArgumentException("Could not decode LNURL: $code")
        }
        Timber.d("LNURL [DIRECT SCAN] $code → $httpsUrl")
        val res = api.fetchLnurlMetadata(httpsUrl)
        // This uses the same mapping as scanLnurl, so the UI sees an identical ScannedLnurl
        // whether the scan went through the backend or direct.
        return ScannedLnurl(
            tag             = res.tag,
            callback        = res.callback,
            minSats         = (res.minSendable ?: 0L) / WalletConstants.MSAT_PER_SAT,
            maxSats         = (res.maxSendable ?: 0L) / WalletConstants.MSAT_PER_SAT,
            description     = LnurlMetadataParser.parseDescription(res.metadata),
            domain          = LnurlMetadataParser.extractDomain(res.callback),
            commentAllowed  = res.commentAllowed ?: 0,
            rawRes          = res,
        )
    }

    /**
     * Performs a direct LNURL-pay.
     *
     * Two-step flow:
     *
     * 1. **Direct callback** — [fetchLnurlCallbackInvoice] calls the LNURL callback
     *    with the amount and comment and returns the BOLT11 invoice.
     * 2. **Backend pay** — the returned BOLT11 is paid via [payBolt11].
     *
     * @param rawRes    Result of [scanLnurlDirect] — source of the direct callback URL.
     * @param amountMsat  Amount to send in millisatoshis.
     * @param comment   Optional payer comment.
     */
    override suspend fun payLnurlDirect(
        rawRes: LnurlScanResponse,
        amountMsat: Long,
        comment: String?,
    ): PaymentConfirmation {
        // The invoice is fetched from the LNURL service directly, but it is paid through the
        // backend with the admin key. If payment fails, the invoice has still been issued by the
        // service.
        val bolt11 = fetchLnurlCallbackInvoice(rawRes, amountMsat, comment)
        Timber.d("LNURL [DIRECT PAY ] got invoice, paying bolt11")
        return payBolt11(bolt11)
    }

    /**
     * Step 1 of direct LNURL-pay: calls the LNURL callback and returns the BOLT11
     * invoice, without paying it. Callers can inspect the returned BOLT11 before
     * deciding whether to call [payBolt11].
     *
     * @param rawRes    Result of a prior [scanLnurlDirect] — source of the callback URL.
     * @param amountMsat  Amount in millisatoshis.
     * @param comment   Optional payer comment (appended only when not blank).
     * @return The BOLT11 invoice string returned by the LNURL service.
     */
    override suspend fun fetchLnurlCallbackInvoice(
        rawRes: LnurlScanResponse,
        amountMsat: Long,
        comment: String?,
    ): String {
        // A null callback fails here, before any network call is made.
        val base = rawRes.callback ?: throw IllegalArgumentException("LNURL callback is null")
        val callbackUrl = buildString {
            append(base)
            append(if ('?' in base) '&' else '?')
            append("amount=$amountMsat")
            // Null and blank comments are left out entirely. Any other comment is URL-encoded so
            // spaces, '&' or '=' in it cannot break or inject query parameters.
            if (!comment.isNullOrBlank()) append("&comment=${Uri.encode(comment)}")
        }
        Timber.d("LNURL [FETCH INVOICE] callback=$callbackUrl")
        val callbackRes = api.fetchLnurlCallback(callbackUrl)
        // Only the exact status "ERROR" is treated as a failure. Any other or missing status falls
        // through to the invoice check below.
        if (callbackRes.status == "ERROR") {
            throw RuntimeException(callbackRes.reason ?: "LNURL callback returned an error")
        }
        val bolt11 = callbackRes.pr
        // A non-error response can still carry no invoice, so a blank pr is rejected here rather
        // than passed on to be paid.
        if (bolt11.isBlank()) throw RuntimeException("LNURL callback returned an empty invoice")
        return bolt11
    }

    /**
     * Pays a BOLT11 invoice via the LNbits backend ([LNbitsApi.payInvoice] with out=true),
     * using the wallet *admin key*.
     *
     * @param bolt11  BOLT11 invoice to pay.
     * @return [PaymentConfirmation] with the resulting payment hash.
     */
    override suspend fun payBolt11(bolt11: String): PaymentConfirmation {
        val walletKey = secrets.adminKey()
        // out = true makes this an outgoing payment, which needs the admin key. Invoice creation
        // uses out = false with the invoice key.
        val res = api.payInvoice(walletKey, PayInvoiceRequest(out = true, bolt11 = bolt11))
        return PaymentConfirmation(paymentHash = res.paymentHash)
    }

    /**
     * Executes an LNURL-pay via the LNbits backend.
     *
     * The raw [LnurlScanResponse] from the scan is copied into an [LnurlPayRes]
     * and sent together with the LNURL, amount and comment.
     *
     * @param rawRes      Raw response from the initial [scanLnurl] call.
     * @param lnurl       The original encoded LNURL string supplied by the user.
     * @param amountMsat  Amount to send, in millisatoshis.
     * @param comment     Optional payer comment.
     * @return [PaymentConfirmation] containing the payment hash.
     */
    override suspend fun payLnurl(
        rawRes: LnurlScanResponse,
        lnurl: String,
        amountMsat: Long,
        comment: String?,
    ): PaymentConfirmation {
        val adminKey = secrets.adminKey()
        // The backend performs the callback and payment itself, so it needs the scanned fields
        // (callback, limits, metadata, nostr fields) copied into its own request type.
        val res = api.payLnurl(
            adminKey,
            PayLnurlRequest(
                res = LnurlPayRes(
                    tag            = rawRes.tag,
                    callback       = rawRes.callback,
                    minSendable    = rawRes.minSendable,
                    maxSendable    = rawRes.maxSendable,
                    metadata       = rawRes.metadata,
                    commentAllowed = rawRes.commentAllowed,
                    allowsNostr    = rawRes.allowsNostr,
                    nostrPubkey    = rawRes.nostrPubkey,
                ),
                lnurl      = lnurl,
                amount     = amountMsat,
                comment    = comment,
            ),
        )
        return PaymentConfirmation(paymentHash = res.paymentHash)
    }

    /**
     * Calls the LNURL-withdraw service's callback URL to request payment of [bolt11].
     *
     * The `k1` and `pr` values are appended as query parameters.
     */
    override suspend fun executeWithdraw(callback: String, k1: String, bolt11: String): WithdrawCallbackResponse {
        // This uses the same separator rule as the LNURL-pay callback. Both values are encoded
        // because a BOLT11 string is long and k1 comes from the remote service.
        val separator = if ('?' in callback) '&' else '?'
        val url = "$callback${separator}k1=${Uri.encode(k1)}&pr=${Uri.encode(bolt11)}"
        // Only the bare callback is logged, never the full URL, so k1 and the invoice stay out of
        // the logs.
        Timber.d("LNURL-WITHDRAW [CALLBACK] $callback")
        return api.withdrawCallback(url)
    }

    /**
     * Returns the wallet's Lightning address (`username@domain`) if one of this
     * wallet's LNURL-pay links has a non-blank username, otherwise null.
     *
     * Links are requested with `all_wallets=false` so only this wallet's links are
     * considered. The domain is taken from the configured LNbits URL.
     */
    override suspend fun getLightningAddress(): String? {
        val walletKey = secrets.invoiceKey()
        // allWallets = false limits the result to links owned by this wallet's key.
        val links = api.getLnurlpLinks(walletKey, allWallets = false)
        // The first link with a non-blank username wins, in the order the backend returns them.
        // Returns null when none of them has one.
        val username = links.firstNotNullOfOrNull { it.username?.takeIf { u -> u.isNotBlank() } } ?: return null
        val domain = secrets.baseUrl().removePrefix("https://").removePrefix("http://").trimEnd('/').substringBefore("/")
        return "$username@$domain"
    }

    /**
     * Fetches the current exchange rate for [currency] (e.g. "EUR", "USD").
     *
     * @return The rate reported by [LNbitsApi.getFiatRate].
     */
    override suspend fun getFiatRate(currency: String): Double {
        Timber.d("FIAT [RATE FETCH ] currency=$currency")
        return api.getFiatRate(currency).rate
    }

    /**
     * Returns the list of currency codes supported by LNbits exchange rate API.
     */
    override suspend fun getSupportedCurrencies(): List<String> {
        Timber.d("FIAT [CURRENCIES] fetching supported currency list")
        return api.getSupportedCurrencies()
    }

    /**
     * Returns the payment history for the current wallet.
     *
     * @param offset Page offset for pagination.
     * @param limit  Maximum number of records per page.
     * @return List of [PaymentRecord] entries.
     */
    override suspend fun getPayments(offset: Int, limit: Int): List<PaymentRecord> {
        val walletKey = secrets.invoiceKey()
        // The arguments are passed by name because the interface order (offset, limit) differs
        // from the order given here.
        return api.getPayments(walletKey, limit = limit, offset = offset)
    }

    /**
     * Returns a single page of payment history with pagination metadata,
     * by delegating to [LNbitsApi.getPaymentsPaginated].
     *
     * @param offset Page offset for pagination.
     * @param limit  Maximum number of records per page.
     * @return [PaginatedPaymentsResponse] for the requested page.
     */
    override suspend fun getPaymentsPaginated(offset: Int, limit: Int): PaginatedPaymentsResponse {
        val walletKey = secrets.invoiceKey()
        return api.getPaymentsPaginated(walletKey, offset = offset, limit = limit)
    }

    /**
     * Returns full details for a single payment, by delegating to [LNbitsApi.getPaymentDetail].
     *
     * @param checkingId The checking ID of the payment.
     * @return [PaymentDetailResponse] with complete payment fields.
     */
    override suspend fun getPaymentDetail(checkingId: String): PaymentDetailResponse {
        val walletKey = secrets.invoiceKey()
        return api.getPaymentDetail(walletKey, checkingId)
    }

    /**
     * Returns the NWC permissions supported by the backend.
     *
     * @return A map of available permission keys.
     */
    override suspend fun getNwcPermissions(): Map<String, Any?> {
        Timber.d("NWC [PERMISSIONS] fetching supported permissions")
        val walletKey = secrets.invoiceKey()
        val perms = api.getNwcPermissions(walletKey)
        Timber.i("NWC [PERMISSIONS] received ${perms.size} permission(s)")
        return perms
    }

    /**
     * Returns all NWC keys for the wallet.
     *
     * @param includeExpired If true, includes expired keys in the response.
     * @return A list of [NwcGetResponse] objects representing the NWC keys.
     */
    override suspend fun getNwcKeys(includeExpired: Boolean): List<NwcGetResponse> {
        Timber.d("NWC [KEYS       ] fetching all keys (includeExpired=$includeExpired)")
        // Listing NWC keys uses the admin key, not the invoice key.
        val walletKey = secrets.adminKey()
        val keys = api.getNwcKeys(walletKey, includeExpired)
        Timber.i("NWC [KEYS       ] received ${keys.size} key(s)")
        return keys
    }

    /**
     * Returns a single NWC key by pubkey.
     *
     * @param pubkey The pubkey identifying the NWC key.
     * @param includeExpired If true, returns the key even if it has expired.
     * @param refreshLastUsed Passed through to the backend.
     * @return [NwcGetResponse] containing the NWC key details.
     */
    override suspend fun getNwcKey(pubkey: String, includeExpired: Boolean, refreshLastUsed: Boolean): NwcGetResponse {
        // Only the first 16 characters of the pubkey are logged.
        Timber.d("NWC [KEY        ] fetching key pubkey=${pubkey.take(16)}\u2026")
        val walletKey = secrets.adminKey()
        val key = api.getNwcKey(walletKey, pubkey, includeExpired, refreshLastUsed)
        Timber.i("NWC [KEY        ] fetched key pubkey=${pubkey.take(16)}\u2026 description='${key.data.description}'")
        return key
    }

    /**
     * Registers an NWC key for the given pubkey.
     *
     * @param pubkey The pubkey to register the NWC key for.
     * @param request The NWC registration request.
     * @return [NwcGetResponse] containing the registered key details.
     */
    override suspend fun registerNwcKey(pubkey: String, request: NwcRegistrationRequest): NwcGetResponse {
        // The log records the permission list, expiry and budget count, but not the budget
        // contents.
        Timber.d("NWC [REGISTER  ] pubkey=${pubkey.take(16)}\u2026 permissions=${request.permissions} expires_at=${request.expires_at} budgets=${request.budgets.size}")
        val walletKey = secrets.adminKey()
        val key = api.registerNwcKey(walletKey, pubkey, request)
        Timber.i("NWC [REGISTER  ] registered key pubkey=${pubkey.take(16)}\u2026 \u2713")
        return key
    }

    /**
     * Deletes an NWC key by pubkey.
     *
     * @param pubkey The pubkey identifying the NWC key to delete.
     */
    override suspend fun deleteNwcKey(pubkey: String) {
        Timber.d("NWC [DELETE    ] pubkey=${pubkey.take(16)}\u2026")
        val walletKey = secrets.adminKey()
        api.deleteNwcKey(walletKey, pubkey)
        Timber.i("NWC [DELETE    ] deleted key pubkey=${pubkey.take(16)}\u2026 \u2713")
    }

    /**
     * Returns the pairing URL for an NWC key identified by its pairing [secret].
     *
     * @param secret The NWC pairing secret.
     * @return The NWC pairing URL.
     */
    override suspend fun getNwcPairingUrl(secret: String): String {
        // Only the first 8 characters of the pairing secret are logged. The returned URL itself is
        // never logged.
        Timber.d("NWC [PAIRING   ] fetching pairing URL for secret=${secret.take(8)}\u2026")
        // The pairing URL is fetched with the invoice key, unlike the other NWC key calls, which
        // use the admin key.
        val walletKey = secrets.invoiceKey()
        val uri = api.getNwcPairingUrl(walletKey, secret)
        Timber.i("NWC [PAIRING   ] pairing URL received \u2713")
        return uri
    }

    /**
     * Returns all NWC configuration settings.
     *
     * @return A map of all NWC config key-value pairs.
     */
    override suspend fun getNwcConfig(): Map<String, Any?> {
        Timber.d("NWC [CONFIG    ] fetching all config settings")
        val walletKey = secrets.adminKey()
        val config = api.getNwcConfig(walletKey)
        Timber.i("NWC [CONFIG    ] received ${config.size} setting(s)")
        return config
    }

    /**
     * Returns the value of a single NWC configuration key.
     *
     * @param key The configuration key to retrieve.
     * @return A map containing the config key-value pair.
     */
    override suspend fun getNwcConfigValue(key: String): Map<String, Any?> {
        Timber.d("NWC [CONFIG    ] fetching config key='$key'")
        val walletKey = secrets.adminKey()
        val value = api.getNwcConfigValue(walletKey, key)
        Timber.i("NWC [CONFIG    ] received value for key='$key'")
        return value
    }

    /**
     * Updates NWC configuration settings.
     *
     * @param config A map of configuration keys to values to update.
     * @return The updated NWC configuration map.
     */
    override suspend fun setNwcConfig(config: Map<String, Any?>): Map<String, Any?> {
        // Only the keys being updated are logged, not their values.
        Timber.d("NWC [CONFIG SET] updating ${config.size} setting(s): keys=${config.keys}")
        val walletKey = secrets.adminKey()
        val result = api.setNwcConfig(walletKey, config)
        Timber.i("NWC [CONFIG SET] config updated \u2713")
        return result
    }
}
