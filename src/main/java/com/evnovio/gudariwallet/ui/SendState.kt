package com.evnovio.gudariwallet.ui

import com.evnovio.gudariwallet.api.LnurlScanResponse
import com.evnovio.gudariwallet.api.PaymentRecord
import com.evnovio.gudariwallet.api.RouteHintHop
import com.evnovio.gudariwallet.util.RouteHintRisk
import java.time.Instant

/**
 * Because the class is sealed, a `when` over SendState must cover every state listed here, so any
 * new state breaks those expressions until it is handled. Bolt11Decoded and LnurlInvoiceReady both
 * implement DecodedInvoice, so code needing only invoice details can treat either one alike.
 */
sealed class SendState {
    data object Idle : SendState()
    data object Scanning : SendState()

    /**
     * BOLT-11 invoice decoded locally, together with its route hints and
     * any route-hint risk found.
     */
    data class Bolt11Decoded(
        override val bolt11: String,
        override val amountSats: Long,
        override val memo: String,
        override val payee: String? = null,
        override val nodeAlias: String? = null,
        override val routeRisk: RouteHintRisk? = null,
        override val allRouteHints: List<RouteHintHop> = emptyList(),
        override val routeHintAliases: Map<String, String> = emptyMap(),
        override val paymentHash: String,
        override val createdAt: Instant,
        override val expiresAt: Instant,
    ) : SendState(), DecodedInvoice

    /** LNURL pay parameters fetched; the amount is still to be chosen. */
    data class LnurlReady(
        val callback: String,
        val description: String,
        val domain: String,
        val minSats: Long,
        val maxSats: Long,
        val commentAllowed: Int,
        val lnurl: String,
        val rawRes: LnurlScanResponse,
    ) : SendState()

    /**
     * LNURL callback returned an invoice; its resolved payment details are
     * ready for review.
     */
    data class LnurlInvoiceReady(
        override val bolt11: String,
        override val amountSats: Long,
        override val memo: String,
        val domain: String,
        val lnurl: String,
        val rawRes: LnurlScanResponse,
        val amountMsat: Long,
        val comment: String?,
        override val payee: String? = null,
        override val nodeAlias: String? = null,
        override val routeRisk: RouteHintRisk? = null,
        override val allRouteHints: List<RouteHintHop> = emptyList(),
        override val routeHintAliases: Map<String, String> = emptyMap(),
        override val paymentHash: String,
        override val createdAt: Instant,
        override val expiresAt: Instant,
    ) : SendState(), DecodedInvoice

    /**
     * Holds no amount or payment hash; those appear again only in PaymentSent.
     */
    data object Paying : SendState()

    /** Payment sent; [pendingRecord] is set when a pending record is available. */
    data class PaymentSent(
        val amountSats: Long,
        val feeSats: Long? = null,
        val paymentHash: String,
        val pendingRecord: PaymentRecord? = null,
    ) : SendState()

    /**
     * Keeps only a message, not the exception or the state that preceded the failure.
     */
    data class Error(val message: String) : SendState()
}
