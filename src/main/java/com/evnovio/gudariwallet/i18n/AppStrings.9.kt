package com.evnovio.gudariwallet.i18n

data class AppStrings(
    val tabReceive: String,
    val tabSend: String,
    val scanContentDescription: String,
    val dismissContentDescription: String,

    // ---- Clipboard banner ----
    val clipboardInvoiceDetected: String,
    val clipboardLnurlDetected: String,
    val clipboardAddressDetected: String,
    val clipboardPaymentDetected: String,
    val clipboardTapToOpen: String,
    val clipboardTapToPay: String,

    // ---- NFC banner ----
    val nfcInvoiceDetected: String,
    val nfcLnurlDetected: String,
    val nfcAddressDetected: String,
    val nfcPaymentDetected: String,
    val nfcTapToOpen: String,
    val nfcTapToPay: String,

    // ---- Balance display ----
    val loadingBalance: String,
    val sats: String,
    val hideBalance: String,
    val revealBalance: String,
    val changeCurrency: String,
    val showFiat: String,
    val updatedAt: (String) -> String,
    val justNow: String,
    val minAgo: (Int) -> String,
    val atTime: (String) -> String,
    val viewHistory: String,

    // ---- Currency picker ----
    val selectCurrency: String,
    val currencyNone: String,
    val hideFiatEquivalent: String,
    val selected: String,
    val search: String,
    val noCurrenciesAvailable: String,
    val noCurrenciesMatch: (String) -> String,
    val couldNotRefresh: String,
    val couldNotLoadBalance: String,
    val cancel: String,
    val tryAgain: String,

    // ---- AmountInput ----
    val amount: String,
    val next: String,
    val back: String,
    val done: String,
    val details: String,
    val enterValidAmount: String,
    val satsUnit: (Long) -> String, // "X sats"

    // ---- ReceiveScreen ----
    val receive: String,
    val receiveError: String,
    val lightningAddressQrCode: String,
    val lightningAddressLabel: String,
    val shareLightningAddress: String,
    val lightningInvoiceQrCode: String,
    val invoiceLabel: String,
    val shareInvoice: String,
    val amountInSats: String,
    val satsRange: (Long, Long) -> String, // "Min: X sats | Max: X sats"
    val memoOptional: String,
    val memoPlaceholder: String,
    val creatingInvoice: String,
    val createInvoice: String,
    val waiting: String,
    val invoiceExpired: String,
    val newInvoice: String,
    val withdrawFrom: String,         // "Withdraw from @address?"
    val minimumSats: (Long) -> String, // "Min: X sats"
    val maximumSats: (Long) -> String, // "Max: X sats"
    val withdrawButton: String,        // "Withdraw"
    val withdrawButtonAmount: (Long) -> String, // "Withdraw X sats"
    val paymentReceived: String,       // "Payment received!"
    val amountDisplaySats: (Long) -> String, // "X sats"
    val brightnessReduce: String,
    val brightnessBoost: String,
    // Contextual QR FAB content descriptions.
    val qrShare: String,
    val qrCopy: String,
    val qrNfcStop: String, // shown while NFC is active (tap to stop)
    val qrNfcStart: String, // default NFC action for an invoice

    // ---- ReceiveViewModel error messages ----
    val receiveVmFailedToCreateInvoice: String,
    val receiveVmWithdrawRejected: String,
    val receiveVmWithdrawFailed: String,

    // ---- SendScreen ----
    val send: String,
    val paste: String,                // "Paste" (button label on input field)
    val continueButton: String,       // "Continue" (button)
    val clear: String,                // "Clear" (button)
    val sendAnother: String,          // "Send another" (success screen button)
    val sendInputLabel: String,       // "Lightning invoice, address, LNURL, or node"
    val sendInputPlaceholder: String, // "Paste or tap NFC…"
    val tapNfcHint: String,           // "Can also tap by NFC"
    val resolving: String,            // "Resolving…"
    val sendingPayment: String,       // "Sending payment…"
    val paymentTakingLong: String,    // "Payment is taking longer than expected…"
    val paymentTakingLongDetail: String, // "The payment may still succeed on the network.\nYour balance will update once it completes."
    val dismissPayment: String,       // "Dismiss" (button when payment stalls)
    val paymentSent: String,          // "Payment sent!"
    val amountSats: (Long) -> String, // "Amount: X sats"
    val fiatEquivalent: (String) -> String, // "{fiat} equivalent"
    val noFees: String,               // "No fees"
    val routingFee: (Long, String) -> String, // "Routing fee: N sats / {fiat}"
    val invoiceDetails: String,       // "Invoice details"
    val payingTo: (String) -> String, // "Paying to: @add…ess"
    val confirmAmount: (Long) -> String,
    val confirmAmountWithFiat: (Long, String) -> String,
    val memo: String,                 // "Memo"
    val destination: String,          // "Destination"
    val created: String,              // "Created"
    val expiresIn: String,            // "Expires in"
    val hash: String,                 // "Hash"
    val invoice: String,              // "Invoice"
    val expiryExpired: String,        // "Expired"
    val expirySeconds: (Long) -> String,       // "X seconds"
    val expiryMinutes: (Long, Long) -> String, // "m min s sec"
    val expiryHours: (Long, Long) -> String,   // "h hr m min"
    val createdToday: (String) -> String,      // "Today at X"
    val createdYesterday: (String) -> String,  // "Yesterday at X"
    val payButton: (Long) -> String,           // "Pay X sats"
    val payButtonWithFiat: (Long, String) -> String,
    val sendBiometricPrompt: (Long) -> String, // "Send X sats"
    val sendBiometricPromptTo: (Long, String) -> String, // "Send X sats to {addr}"
    val lnurlAmountError: (Long, Long) -> String, // "Min X sats \| Max Y sats"
    val lnurlFiatRange: (String, String) -> String, // "{fiat Min} \| {fiat Max}"
    val lnurlSatsAndFiatRange: (Long, Long, String, String) -> String, // "Min X sats ({fiat Min}) \| …"
    val commentOptional: (Int) -> String,      // "Comment (X characters optional)"
    val commentCounter: (Int, Int) -> String,  // "len / max"
    val lnurlPayButton: (String) -> String,    // "Pay {address}"
    val lnurlPayButtonWithFiat: (String, String) -> String, // "Pay {address} ({fiat})"

    // ---- Inline routing fee badge ----
    val routeHintHighFees: String,             // "High fees"
    val routeHintElevatedFees: String,         // "Elevated fees"
    val routeHintForcedChannel: (String) -> String, // "via {alias}"
    val routeHintFeeRate: (Long, Long) -> String, // "{base} sats + {ppm} ppm"
    val routeHintFeeRateBase: (Long, Long, String) -> String, // "{base} sats ({fiat}) + {ppm} ppm"
    val routeHintEstimatedFee: (Long) -> String,  // "~{fee} sats est."
    val routeHintShowDetails: String,          // "Show details"
    val routeHintHideDetails: String,          // "Hide details"
    val routeHintHopsHeader: String,           // "Hops"
    val routeHintHopFees: (Long, String) -> String, // "base: N sats + rate ppm"

    // ---- SendViewModel error messages ----
    val sendVmLnurlAuthNotSupported: String,
    val sendVmUnrecognisedInput: String,
    val sendVmPaymentFailed: String,
    val sendVmCouldNotFetchInvoice: String,
    val sendVmCouldNotDecodeInvoice: String,
    val sendVmAuthFailed: (CharSequence) -> String,
    val sendVmOnChainNotSupported: String,
    val sendVmChannelRequestNotSupported: String,
    val sendVmCouldNotResolveAddress: String,
    val sendVmEmptyResponse: String,
    val sendVmUnsupportedType: (String) -> String,
    val sendVmPaymentFailedRescan: String,

    // ---- PaymentHistoryScreen ----
    val historyTitle: String,
    val historyClose: String,
    val historySearchPayments: String,
    val historyFilterPayments: String,
    val historyRetry: String,
    val historyNoPayments: String,
    // Local search
    val historySearchPlaceholder: String, // "Search payments…"
    val historySearchHelp: String,        // ⓘ tooltip + sheet title
    val historySearchPaste: String,       // "Paste from clipboard"
    val historySearchClear: String,       // "Clear search"
    val historySearchChip: (String) -> String, // "Using search: {query}"
    val historyClearSearch: String,       // "Clear search"

    // ---- Payment filter bar ----
    val filterDirectionOutgoing: String,  // "Outgoing"
    val filterDirectionIncoming: String,  // "Incoming"
    val filterClearDirection: String,     // "Clear direction filter"
    val filterStatusCompleted: String,    // "Completed"
    val filterStatusPending: String,      // "Pending"
    val filterStatusFailed: String,       // "Failed"
    val filterRemoveStatus: String,       // "Remove status filter"
    val filterRemoveType: String,         // "Remove type filter"
    val filterAmountRange: (Long, Long) -> String, // "Amount: min – max"
    val filterAmountMin: (Long) -> String,         // "Amount: min X"
    val filterAmountMax: (Long) -> String,         // "Amount: max X"
    val filterClearAmount: String,        // "Clear amount filter"
    val filterDateThisWeek: String,       // "This week"
    val filterDateThisMonth: String,      // "This month"
    val filterDateThisYear: String,       // "This year"
    val filterDateRange: (String, String) -> String,
    val filterDateFrom: (String) -> String,
    val filterDateUntil: (String) -> String,
    val filterClearDate: String,          // "Clear date filter"

    // ---- Filter sheet ----
    val filterSheetTitle: String,         // "Filter payments"
    val filterSectionDirection: String,
    val filterDirectionAll: String,       // "All"
    val filterSectionStatus: String,
    val filterSectionType: String,
    val filterSectionAmount: String,
    val filterAmountMin_label: String,    // "Min"
    val filterAmountMax_label: String,    // "Max"
    val filterAmountSuffix: String,       // "sat"
    val filterSectionDate: String,
    val filterDateFrom_label: String,     // "From"
    val filterDateTo_label: String,       // "To"

    // ---- Filter date picker ----
    val filterDialogOk: String,
    val filterDialogCancel: String,
    val searchInfoTitle: String,
    val searchInfoSubtitle: String,
    val searchInfoMemoTitle: String,
    val searchInfoMemoDesc: String,
    val searchInfoInvoiceTitle: String,
    val searchInfoInvoiceDesc: String,
    val searchInfoHashTitle: String,
    val searchInfoHashDesc: String,
    val searchInfoPreimageTitle: String,
    val searchInfoPreimageDesc: String,
    val searchInfoNodeAliasTitle: String,
    val searchInfoNodeAliasDesc: String,
    val searchInfoNodeIdTitle: String,
    val searchInfoNodeIdDesc: String,
    val searchInfoFooter: String,

    // ---- PaymentRow status badges ----
    val statusSuccess: String,
    val statusPending: String,
    val statusFailed: String,
    val statusUnknown: String,

    // ---- PaymentDetailScreen ----
    val detailOutgoingTitle: String,
    val detailIncomingTitle: String,
    val detailBack: String,
    val detailCouldNotLoad: String,
    val detailFeeLabel: (Long, String, String) -> String, // "{fee} sats | {eur}"
    val detailSectionDetails: String,
    val detailRowDate: String,
    val detailRowMemo: String,
    val detailRowMemoEmpty: String,
    val detailRowType: String,
    val detailRowComment: String,
    val detailSectionSuccessAction: String,
    val detailSuccessMessage: String,
    val detailSuccessUrl: String,
    val detailSuccessDescription: String,
    val detailSectionTechnical: String,
    val detailRowPaymentHash: String,
    val detailRowPreimage: String,
    val detailRowDestination: String,
    val detailCopyNodeId: String,
    val detailRowBolt11: String,

    // ---- PaymentRow accessibility ----
    val paymentRowSentCD: String,
    val paymentRowReceivedCD: String,
    val paymentRowNoMemo: String,
    val paymentRowPending: String,
    val paymentRowFailed: String,

    // ---- Onboarding wizard ----
    val onboarding: OnboardingStrings,
    // ---- Wallet connect / NWC ----
    val nwc: NwcStrings,
)
