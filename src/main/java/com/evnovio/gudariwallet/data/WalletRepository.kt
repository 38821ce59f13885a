/*
 * Declares the suspend operations the rest of the app uses to reach the wallet backend: balance
 * and paged payment history, LNURL scan and pay, invoice creation and receipt checks, withdraw
 * callbacks, bolt11 decoding, NWC keys and config, and fiat rates. LNURL flows pass data forward:
 * a scan or fetch yields an LnurlScanResponse, and the callback-invoice and pay methods take it
 * back as rawRes. Every method suspends, so callers need a coroutine.
 */
package com.evnovio.gudariwallet.data

import com.evnovio.gudariwallet.api.LnurlScanResponse
import com.evnovio.gudariwallet.api.NwcGetResponse
import com.evnovio.gudariwallet.api.NwcRegistrationRequest
import com.evnovio.gudariwallet.api.PaginatedPaymentsResponse
import com.evnovio.gudariwallet.api.PaymentDetailResponse
import com.evnovio.gudariwallet.api.PaymentRecord
import com.evnovio.gudariwallet.api.WithdrawCallbackResponse

interface WalletRepository {
    suspend fun getLightningAddress(): String?
    suspend fun getBalance(): WalletBalance
    suspend fun getPayments(offset: Int, limit: Int): List<PaymentRecord>
    suspend fun getPaymentsPaginated(offset: Int, limit: Int): PaginatedPaymentsResponse
    suspend fun getPaymentDetail(checkingId: String): PaymentDetailResponse

    suspend fun scanLnurl(code: String): ScannedLnurl
    suspend fun scanLnurlDirect(code: String): ScannedLnurl

    suspend fun fetchLnurlDirect(httpsUrl: String): LnurlScanResponse
    /**
     * Amounts here and in the LNURL pay methods are in millisatoshis, while createInvoice takes
     * satoshis, so 21 sats must be passed as 21000.
     */
    suspend fun fetchLnurlCallbackInvoice(
        rawRes: LnurlScanResponse,
        amountMsat: Long,
        comment: String?
    ): String

    suspend fun createInvoice(amountSats: Long, memo: String): CreatedInvoice
    suspend fun isPaymentReceived(paymentHash: String): Boolean

    suspend fun payBolt11(bolt11: String): PaymentConfirmation
    suspend fun payLnurl(
        rawRes: LnurlScanResponse,
        lnurl: String,
        amountMsat: Long,
        comment: String?
    ): PaymentConfirmation
    suspend fun payLnurlDirect(
        rawRes: LnurlScanResponse,
        amountMsat: Long,
        comment: String?
    ): PaymentConfirmation
    suspend fun executeWithdraw(
        callback: String,
        k1: String,
        bolt11: String
    ): WithdrawCallbackResponse

    /**
     * Never null: an invoice that cannot be decoded throws instead.
     */
    suspend fun decodeBolt11(bolt11: String): DecodedBolt11

    /**
     * Kotlin forbids overrides from redeclaring default values, so when callers omit these
     * arguments they get false under every implementation.
     */
    suspend fun getNwcKeys(includeExpired: Boolean = false): List<NwcGetResponse>
    suspend fun getNwcKey(pubkey: String, includeExpired: Boolean = false, refreshLastUsed: Boolean = false): NwcGetResponse
    suspend fun getNwcPairingUrl(secret: String): String
    suspend fun registerNwcKey(pubkey: String, request: NwcRegistrationRequest): NwcGetResponse
    suspend fun deleteNwcKey(pubkey: String)

    /**
     * Config values travel as untyped maps, so callers must know the key names and cast each value
     * themselves.
     */
    suspend fun getNwcConfig(): Map<String, Any?>
    suspend fun setNwcConfig(config: Map<String, Any?>): Map<String, Any?>
    suspend fun getNwcPermissions(): Map<String, Any?>
    suspend fun getNwcConfigValue(key: String): Map<String, Any?>

    suspend fun getSupportedCurrencies(): List<String>
    suspend fun getFiatRate(currency: String): Double
}
