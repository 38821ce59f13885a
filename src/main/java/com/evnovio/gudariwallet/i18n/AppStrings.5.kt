package com.evnovio.gudariwallet.i18n

/**
 * Raw translation strings for one locale.
 *
 * Plurals and parameterised text are lambdas rather than plain strings.
 */
data class AppStrings internal constructor(
    private val tabReceive: String,
    private val tabSend: String,
    private val scanContentDescription: String,
    private val dismissContentDescription: String,

    // ── Clipboard and NFC detection ──────────────────────────────────────
    private val clipboardInvoiceDetected: String,
    private val clipboardLnurlDetected: String,
    private val clipboardAddressDetected: String,
    private val clipboardPaymentDetected: String,
    private val clipboardTapToOpen: String,
    private val clipboardTapToPay: String,
    private val nfcInvoiceDetected: String,
    private val nfcLnurlDetected: String,
    private val nfcAddressDetected: String,
    private val nfcPaymentDetected: String,
    private val nfcTapToOpen: String,
    private val nfcTapToPay: String,

    // ── Balance card ─────────────────────────────────────────────────────
    private val loadingBalance: String,
    private val sats: String,
    private val hideBalance: String,
    private val revealBalance: String,
    private val changeCurrency: String,
    private val showFiat: String,
    private val updatedAt: (String) -> String,
    private val justNow: String,
    private val minAgo: (Int) -> String,
    private val atTime: (String) -> String,
    private val viewHistory: String,

    // ── Currency selector sheet ──────────────────────────────────────────
    private val selectCurrency: String,
    private val currencyNone: String,
    private val hideFiatEquivalent: String,
    private val selected: String,
    private val search: String,
    private val noCurrenciesAvailable: String,
    private val noCurrenciesMatch: (String) -> String,
    private val couldNotRefresh: String,
    private val couldNotLoadBalance: String,

    private val cancel: String,
    private val tryAgain: String,

    // ── Step: amount entry ───────────────────────────────────────────────
    private val amount: String,
    private val next: String,
    private val back: String,
    private val done: String,
    private val details: String,
    private val enterValidAmount: String,
    private val satsUnit: (Long) -> String,
    private val receive: String,
    private val receiveError: String,

    // ── Step: static QR ──────────────────────────────────────────────────
    private val lightningAddressQrCode: String,
    private val lightningAddressLabel: String,
    private val shareLightningAddress: String,

    // ── Step: invoice QR ─────────────────────────────────────────────────
    private val lightningInvoiceQrCode: String,
    private val invoiceLabel: String,
    private val shareInvoice: String,

    // ── Amount entry form ────────────────────────────────────────────────
    private val amountInSats: String,

    private val satsRange: (Long, Long) -> String,
    private val memoOptional: String,
    private val memoPlaceholder: String,
    private val creatingInvoice: String,
    private val createInvoice: String,

    // ── Waiting for payment ──────────────────────────────────────────────
    private val waiting: String,

    // ── Invoice expired ──────────────────────────────────────────────────
    private val invoiceExpired: String,
    private val newInvoice: String,

    // ── Withdraw sheet ───────────────────────────────────────────────────
    private val withdrawFrom: String,
    private val minimumSats: (Long) -> String,
    private val maximumSats: (Long) -> String,
    private val withdrawButton: String,
    private val withdrawButtonAmount: (Long) -> String,
    private val paymentReceived: String,
    private val amountDisplaySats: (Long) -> String,

    // ── QR code actions ──────────────────────────────────────────────────
    private val brightnessReduce: String,
    private val brightnessBoost: String,
    private val qrShare: String,
    private val qrCopy: String,
    private val qrNfcStop: String,
    private val qrNfcStart: String,

    // ── ReceiveViewModel messages ────────────────────────────────────────
    private val receiveVmFailedToCreateInvoice: String,
    private val receiveVmWithdrawRejected: String,
    private val receiveVmWithdrawFailed: String,

    // ── Send ─────────────────────────────────────────────────────────────
    private val send: String,
    private val paste: String,
    private val continueButton: String,
    private val clear: String,
    private val sendAnother: String,
    private val sendInputLabel: String,
    private val sendInputPlaceholder: String,
    private val tapNfcHint: String,
    private val resolving: String,
    private val sendingPayment: String,
    private val paymentTakingLong: String,
    private val paymentTakingLongDetail: String,
    private val dismissPayment: String,
    private val paymentSent: String,
    private val amountSats: (Long) -> String,
    private val fiatEquivalent: (String) -> String,
    private val noFees: String,
    private val routingFee: (Long, String) -> String,
    private val invoiceDetails: String,
    private val payingTo: (String) -> String,
    private val confirmAmount: (Long) -> String,
    private val confirmAmountWithFiat: (Long, String) -> String,
    // Labels for the invoice detail grid
    private val memo: String,
    private val destination: String,
    private val created: String,
    private val expiresIn: String,
    private val hash: String,
    private val invoice: String,
    private val expiryExpired: String,
    private val expirySeconds: (Long) -> String,
    private val expiryMinutes: (Long, Long) -> String,
    private val expiryHours: (Long, Long) -> String,
    // Take an already formatted time string.
    private val createdToday: (String) -> String,
    private val createdYesterday: (String) -> String,
    private val payButton: (Long) -> String,
    private val payButtonWithFiat: (Long, String) -> String,

    // ── Biometric authentication prompts ─────────────────────────────────
    private val sendBiometricPrompt: (Long) -> String,
    private val sendBiometricPromptTo: (Long, String) -> String,

    // ── LNURL pay ────────────────────────────────────────────────────────
    private val lnurlAmountError: (Long, Long) -> String,
    private val lnurlFiatRange: (String, String) -> String,
    private val lnurlSatsAndFiatRange: (Long, Long, String, String) -> String,
    private val commentOptional: (Int) -> String,
    private val commentCounter: (Int, Int) -> String,
    private val lnurlPayButton: (String) -> String,
    private val lnurlPayButtonWithFiat: (String, String) -> String,

    // ── Route hints (invoice private channel hints) ──────────────────────────
    private val routeHintHighFees: String,
    private val routeHintElevatedFees: String,
    private val routeHintForcedChannel: (String) -> String,
    private val routeHintFeeRate: (Long, Long) -> String,
    private val routeHintFeeRateBase: (Long, Long, String) -> String,
    private val routeHintEstimatedFee: (Long) -> String,
    private val routeHintShowDetails: String,
    private val routeHintHideDetails: String,
    private val routeHintHopsHeader: String,
)
