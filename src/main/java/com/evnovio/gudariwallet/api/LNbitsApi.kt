/*
 * Declares the wallet server's HTTP endpoints for Retrofit as suspend functions, so each call must
 * run in a coroutine. Each call returns the decoded reply body and throws on a non-success status.
 * Relative paths resolve against the base URL Retrofit is built with, while the @Url methods take
 * a complete URL from the caller. Most calls send a key in the X-Api-Key header, and which key a
 * call wants is shown only by the parameter's name. The nwcprovider group mostly exchanges untyped
 * maps.
 */
package com.evnovio.gudariwallet.api

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

interface LNbitsApi {

    // ── Wallet ──────────────────────────────────────────────────────────────
    @GET("api/v1/wallet")
    suspend fun getWallet(@Header("X-Api-Key") apiKey: String): WalletResponse

    /**
     * Takes a full URL and sends no X-Api-Key header. The reply is decoded with the same
     * LnurlScanResponse type that lnurlScan uses.
     */
    @GET
    suspend fun fetchLnurlMetadata(@Url url: String): LnurlScanResponse

    // ── Payments History ──────────────────────────────────────────────────
    @GET("api/v1/payments")
    suspend fun getPayments(
        @Header("X-Api-Key") invoiceKey: String,
        @Query("limit") limit: Int,
        @Query("offset") offset: Int
    ): List<PaymentRecord>

    // ── Payment Detail ────────────────────────────────────────────────────
    @GET("api/v1/payments/{checking_id}")
    suspend fun getPaymentDetail(
        @Header("X-Api-Key") invoiceKey: String,
        @Path("checking_id") checkingId: String
    ): PaymentDetailResponse

    // ── Invoice Management ────────────────────────────────────────────────
    @POST("api/v1/payments")
    suspend fun createInvoice(
        @Header("X-Api-Key") apiKey: String,
        @Body request: CreateInvoiceRequest
    ): CreateInvoiceResponse

    /**
     * Uses the same POST path as createInvoice. The two differ only in the key passed and in their
     * body and reply types.
     */
    @POST("api/v1/payments")
    suspend fun payInvoice(
        @Header("X-Api-Key") adminKey: String,
        @Body request: PayInvoiceRequest
    ): PayInvoiceResponse

    /**
     * Sends the string to decode in a JSON body rather than in the path, unlike lnurlScan.
     */
    @POST("api/v1/payments/decode")
    suspend fun decodeInvoice(
        @Header("X-Api-Key") invoiceKey: String,
        @Body request: DecodeInvoiceRequest
    ): DecodeInvoiceResponse

    // ── LNURL endpoints ──────────────────────────────────────────────────
    @GET("api/v1/lnurlscan/{code}")
    suspend fun lnurlScan(
        @Header("X-Api-Key") invoiceKey: String,
        @Path("code") code: String
    ): LnurlScanResponse

    /**
     * Second getPayments overload, told apart by its number of parameters. It sends no limit or
     * offset and decodes the list as WsPayment rather than PaymentRecord.
     */
    @GET("api/v1/payments")
    suspend fun getPayments(
        @Header("X-Api-Key") apiKey: String
    ): List<WsPayment>

    @POST("api/v1/payments/lnurl")
    suspend fun payLnurl(
        @Header("X-Api-Key") adminKey: String,
        @Body body: PayLnurlRequest
    ): PayLnurlResponse

    // ── Exchange Rates ───────────────────────────────────────────────────────────────────────────────────
    @GET("api/v1/rate/{currency}")
    suspend fun getFiatRate(
        @Path("currency") currency: String
    ): FiatRateResponse

    /**
     * Like fetchLnurlMetadata, calls the caller's full URL with no key header. withdrawCallback
     * below works the same way.
     */
    @GET
    suspend fun fetchLnurlCallback(
        @Url url: String
    ): LnurlCallbackResponse

    @GET
    suspend fun withdrawCallback(
        @Url url: String
    ): WithdrawCallbackResponse

    /**
     * Config comes back as an untyped map, so callers must check and cast each value before use.
     */
    @GET("nwcprovider/api/v1/config")
    suspend fun getNwcConfig(
        @Header("X-Api-Key") adminKey: String
    ): Map<String, Any?>

    /**
     * Posts the given map as the JSON body and returns the reply as another untyped map.
     */
    @POST("nwcprovider/api/v1/config")
    suspend fun setNwcConfig(
        @Header("X-Api-Key") adminKey: String,
        @Body config: Map<String, Any?>
    ): Map<String, Any?>

    @GET("nwcprovider/api/v1/config/{key}")
    suspend fun getNwcConfigValue(
        @Header("X-Api-Key") adminKey: String,
        @Path("key") key: String
    ): Map<String, Any?>

    @GET("nwcprovider/api/v1/permissions")
    suspend fun getNwcPermissions(
        @Header("X-Api-Key") apiKey: String
    ): Map<String, Any?>

    /**
     * Registers the pubkey in the path with the settings in request and returns the resulting
     * record.
     */
    @PUT("nwcprovider/api/v1/nwc/{pubkey}")
    suspend fun registerNwcKey(
        @Header("X-Api-Key") adminKey: String,
        @Path("pubkey") pubkey: String,
        @Body request: NwcRegistrationRequest
    ): NwcGetResponse

    /**
     * Declared without a return type, so any reply body is ignored, but a failing status still
     * throws.
     */
    @DELETE("nwcprovider/api/v1/nwc/{pubkey}")
    suspend fun deleteNwcKey(
        @Header("X-Api-Key") adminKey: String,
        @Path("pubkey") pubkey: String
    )

    /**
     * Both flags default to false and are always sent as the include_expired and refresh_last_used
     * query values.
     */
    @GET("nwcprovider/api/v1/nwc/{pubkey}")
    suspend fun getNwcKey(
        @Header("X-Api-Key") adminKey: String,
        @Path("pubkey") pubkey: String,
        @Query("include_expired") includeExpired: Boolean = false,
        @Query("refresh_last_used") refreshLastUsed: Boolean = false
    ): NwcGetResponse

    @GET("nwcprovider/api/v1/nwc")
    suspend fun getNwcKeys(
        @Header("X-Api-Key") adminKey: String,
        @Query("include_expired") includeExpired: Boolean = false
    ): List<NwcGetResponse>

    /**
     * The secret travels in the path, and the reply is decoded straight into a String rather than
     * an object.
     */
    @GET("nwcprovider/api/v1/pairing/{secret}")
    suspend fun getNwcPairingUrl(
        @Header("X-Api-Key") apiKey: String,
        @Path("secret") secret: String
    ): String

    // ── Payment status verification ───────────────────────
    @GET("api/v1/payments/{checking_id}")
    suspend fun checkPayment(
        @Header("X-Api-Key") apiKey: String,
        @Path("checking_id") checkingId: String
    ): PaymentStatusResponse

    // ── Lightning Addresses ────────────────────────────────────────────
    @GET("lnurlp/api/v1/links")
    suspend fun getLnurlpLinks(
        @Header("X-Api-Key") invoiceKey: String,
        @Query("all_wallets") allWallets: Boolean = false
    ): List<LnurlpLink>

    // ── Paginated Payments ──────────────
    @GET("api/v1/payments/paginated")
    suspend fun getPaymentsPaginated(
        @Header("X-Api-Key") apiKey: String,
        @Query("offset") offset: Int,
        @Query("limit") limit: Int
    ): PaginatedPaymentsResponse

    // ── Supported Currencies ──────────────────────────────────────────────
    @GET("api/v1/currencies")
    suspend fun getSupportedCurrencies(): List<String>
}
