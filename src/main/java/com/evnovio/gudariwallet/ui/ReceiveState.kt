package com.evnovio.gudariwallet.ui

/**
 * Receive flow state: covers creating an invoice and waiting for an inbound payment.
 */
sealed class ReceiveState {
    /** Initial state: no invoice. */
    data object Idle : ReceiveState()

    /** Invoice created and ready to be shown. */
    data class InvoiceReady(
        val bolt11: String,
        val paymentHash: String,
        val amountSats: Long,
        val memo: String,
        val expiresAt: Long
    ) : ReceiveState()

    /** Waiting for the invoice to be generated. */
    data object AwaitingInvoice : ReceiveState()

    /**
     * LNURL-withdraw: user scanned a service's QR for us to RECEIVE through them.
     * Amount chosen by us, bounded by the service's min/max.
     */
    data class LnurlWithdrawReady(
        val k1: String,
        val callback: String,
        val defaultDescription: String,
        val minSats: Long,
        val maxSats: Long,
        val domain: String,
        val lnurl: String
    ) : ReceiveState()

    /** Payment received. */
    data class PaymentReceived(
        val amountSats: Long,
        val memo: String?,
        val checkingId: String
    ) : ReceiveState()

    /** Generic error with a message. */
    data class Error(val message: String) : ReceiveState()
}
