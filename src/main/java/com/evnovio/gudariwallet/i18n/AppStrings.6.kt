package com.evnovio.gudariwallet.i18n

data class AppStrings(
    // ── ReceiveSheet ──────────────────────────────────────────────────────────
    /** Tab label for the receive tab. */
    val tabReceive: String,
    /** Tab label for the send tab. */
    val tabSend: String,
    /** Clipboard notification body prompting to pay. */
    val clipboardTapToPay: String,
    /** NFC notification titles. */
    val nfcInvoiceDetected: String,
    val nfcLnurlDetected:   String,
    val nfcAddressDetected: String,
    val nfcPaymentDetected: String,
    /** NFC notification body prompting to open. */
    val nfcTapToOpen: String,
    /** NFC notification body prompting to pay. */
    val nfcTapToPay: String,
    val loadingBalance: String,
    val sats: String,
    val hideBalance: String,
    val revealBalance: String,
    /**
     * Formats the amount confirmation with a secondary fiat amount.
     * First arg: amount in sats. Second: fiat equivalent.
     */
    val confirmAmountWithFiat: (Long, String) -> String,
    val memo: String,
    val destination: String,
    /** Creation date label. */
    val created: String,
    /** Label for the invoice expiry countdown. */
    val expiresIn: String,
    val hash: String,
    val invoice: String,
    /** "Expired" — shown instead of countdown when the invoice expiry has elapsed. */
    val expiryExpired: String,
    /** Countdown from the remaining seconds. */
    val expirySeconds: (seconds: Long) -> String,
    /** Countdown from minutes. */
    val expiryMinutes: (totalMinutes: Long, minutes: Long) -> String,
    /** Countdown from hours. */
    val expiryHours: (hours: Long, remainingHours: Long) -> String,
    /** Created timestamp for a payment created today. {time} = formatted time. */
    val createdToday: (time: String) -> String,
    /** Created timestamp for a payment created yesterday. {time} = formatted time. */
    val createdYesterday: (time: String) -> String,

    // ── SendSheet ─────────────────────────────────────────────────────────────
    /** Pay button label for an amount in sats. */
    val payButton: (amountSats: Long) -> String,
    /** Pay button with fiat. First: amount in sats. Second: fiat equivalent. */
    val payButtonWithFiat: (amountSats: Long, fiatFormatted: String) -> String,
    /** Biometric prompt title for a payment. */
    val sendBiometricPrompt: (amountSats: Long) -> String,
    /** Biometric prompt title for a payment, with extra text. */
    val sendBiometricPromptTo: (amountSats: Long, memo: String) -> String,
    /** Amount out-of-range error in sats. */
    val lnurlAmountError: (sats: Long, maxSats: Long) -> String,
    /** Allowed amount range in fiat. */
    val lnurlFiatRange: (min: String, max: String) -> String,
    /** Combined fiat range + sats equivalent. */
    val lnurlSatsAndFiatRange: (minSats: Long, maxSats: Long, minFiat: String, maxFiat: String) -> String,
    /** LNURL comment optional label. {n} = max chars. */
    val commentOptional: (n: Int) -> String,
    /** LNURL comment char counter. first = current length, second = max. */
    val commentCounter: (cur: Int, max: Int) -> String,
    /** Button text when user must enter an amount. {hint} = amount hint. */
    val lnurlPayButton: (hint: String) -> String,
    /** Button text with live sats conversion. first = amountDisplay+sats, second = hint. */
    val lnurlPayButtonWithFiat: (amountDisplay: String, hint: String) -> String,
    val routeHintHighFees: String,
    val routeHintElevatedFees: String,
    /** Forced channel source label. */
    val routeHintForcedChannel: (source: String) -> String,
    /** Forced-channel fee rate: first = ppm value, second = base msat. */
    val routeHintFeeRate: (ppmMillions: Long, baseMsat: Long) -> String,
    /** Forced-channel fee rate with a label. first = ppm value, second = base msat, third = LSP label. */
    val routeHintFeeRateBase: (ppmMillions: Long, baseMsat: Long, lsp: String) -> String,
    /** Estimated routing fee in sats. */
    val routeHintEstimatedFee: (sats: Long) -> String,
    /** Button text: show the detailed hop/fee breakdown disclosure. */
    val routeHintShowDetails: String,
    /** Button text: collapse the detailed hop/fee breakdown. */
    val routeHintHideDetails: String,
    /** "Hops:" label above the per-hop breakdown inside the detail disclosure. */
    val routeHintHopsHeader: String,
    /** One hop line: first = fee in sats, second = hop name. */
    val routeHintHopFees: (sats: Long, hopName: String) -> String,
    val sendVmLnurlAuthNotSupported: String,
    val sendVmUnrecognisedInput: String,
    val sendVmPaymentFailed: String,
    val sendVmCouldNotFetchInvoice: String,
    val sendVmCouldNotDecodeInvoice: String,
    val sendVmAuthFailed: (detail: CharSequence) -> String,
    val sendVmOnChainNotSupported: String,
    val sendVmChannelRequestNotSupported: String,
    /** Address resolution error. */
    val sendVmCouldNotResolveAddress: String,
    val sendVmEmptyResponse: String,
    /** Unsupported input type error. param = type label. */
    val sendVmUnsupportedType: (typeLabel: String) -> String,
    /** Payment failure message asking to rescan. */
    val sendVmPaymentFailedRescan: String,

    // ── HistoryScreen ─────────────────────────────────────────────────────────
    val historyTitle: String,
    val historyClose: String,
    /** Accessibility label for the Search icon in the history top bar. */
    val historySearchPayments: String,
    /** Accessibility label for the Filter icon in the history top bar. */
    val historyFilterPayments: String,
    val historyRetry: String,
    val historyNoPayments: String,
    /** Search field placeholder. */
    val historySearchPlaceholder: String,
    /** Search help dialog button text. */
    val historySearchHelp: String,
    /** Paste from clipboard button. */
    val historySearchPaste: String,
    /** Clear search button. */
    val historySearchClear: String,
    /** Search chip shown below the search bar. {query} = query text. */
    val historySearchChip: (query: String) -> String,
    /** Clear search button in the no-results empty state. */
    val historyClearSearch: String,

    // ── HistoryScreen — filter ────────────────────────────────────────────────
    val filterDirectionOutgoing: String,
    val filterDirectionIncoming: String,
    /** Clear the direction filter chip. */
    val filterClearDirection: String,
    val filterStatusCompleted: String,
    val filterStatusPending: String,
    val filterStatusFailed: String,
    /** Remove a single status from the filter. */
    val filterRemoveStatus: String,
    /** Remove a single type from the filter. */
    val filterRemoveType: String,
    /** Chip text for amount range both set. */
    val filterAmountRange: (min: Long, max: Long) -> String,
    /** min only. */
    val filterAmountMin: (min: Long) -> String,
    /** max only. */
    val filterAmountMax: (max: Long) -> String,
    val filterClearAmount: String,
    val filterDateThisWeek: String,
    val filterDateThisMonth: String,
    val filterDateThisYear: String,
    /** {start} - {end} formatted dates. */
    val filterDateRange: (start: String, end: String) -> String,
    val filterDateFrom: (date: String) -> String,
    val filterDateUntil: (date: String) -> String,
    val filterClearDate: String,
    /** Title of the filter bottom sheet. */
    val filterSheetTitle: String,
    val filterSectionDirection: String,
    val filterDirectionAll: String,
    val filterSectionStatus: String,
    val filterSectionType: String,
    val filterSectionAmount: String,
    val filterAmountMin_label: String,
    val filterAmountMax_label: String,
    val filterAmountSuffix: String,
    val filterSectionDate: String,
    val filterDateFrom_label: String,
    val filterDateTo_label: String,
    val filterDialogOk: String,
    val filterDialogCancel: String,

    // ── SearchInfoDialog ──────────────────────────────────────────────────────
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
)
