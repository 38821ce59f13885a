/*
 * Holds the text for the receive flow: the main screen with lightning address and invoice, the
 * invoice-creation and withdraw sections, the QR dialog controls, and error messages. Most entries
 * are plain strings, while five hold `jc1` values and one holds an `nc1` value.
 */
package com.evnovio.gudariwallet.i18n

import unnamed.jc1
import unnamed.nc1

/**
 * No parameter has a default, so every instance must supply every entry. Because this is a data
 * class, `copy` can override single entries, and equality compares all of them.
 */
data class ReceiveStrings(
    // ── Main receive screen ───────────────────────────────────────────
    val receive: String,
    val receiveError: String,

    val lightningAddressQrCode: String,
    val lightningAddressLabel: String,
    val shareLightningAddress: String,

    val lightningInvoiceQrCode: String,
    val invoiceLabel: String,
    val shareInvoice: String,

    // Create-invoice section
    val amountInSats: String,
    val satsRange: nc1,
    val memoOptional: String,
    val memoPlaceholder: String,
    val creatingInvoice: String,
    val createInvoice: String,
    val waiting: String,
    val invoiceExpired: String,
    val newInvoice: String,

    // Withdraw section
    val withdrawFrom: String,
    val minimumSats: jc1,
    val maximumSats: jc1,
    val withdrawButton: String,
    val withdrawButtonAmount: jc1,
    val paymentReceived: String,

    // ── QR dialog ─────────────────────────────────────────────────────
    val amountDisplaySats: jc1,
    val brightnessReduce: String,
    val brightnessBoost: String,
    val qrShare: String,
    val qrCopy: String,
    val qrNfcStop: String,
    val qrNfcStart: String,
    val openInApp: String,
    val noAppFound: String,

    // ── ViewModel error messages ──────────────────────────────────────
    val receiveVmFailedToCreateInvoice: String,
    val receiveVmWithdrawRejected: String,
    val receiveVmWithdrawFailed: String,
)
