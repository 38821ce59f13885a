/*
 * Holds all of the app's user-facing text as one immutable value, so a caller can swap every label
 * at once by passing a different instance. Fixed labels are String properties. Messages that
 * depend on data are function properties taking Long, Int or String arguments: for example
 * satsRange takes two Long values, and routeHintHopFees takes an Int, two Longs and a String. The
 * class overrides the generated equality. equals compares the fields one by one, and hashCode
 * hashes a list of the field values, so two instances built with the same values are
 * interchangeable as map keys or state. Any new constructor field must be added to equals and to
 * hashCode too. Otherwise it is ignored when comparing, or equal instances could hash differently.
 */
package com.evnovio.gudariwallet.i18n

// The app's user-facing text. Plain fields hold fixed labels; the function fields
// build messages from their arguments (amounts, fiat values, times and so on).
data class AppStrings(
    val tabReceive: String,
    val tabSend: String,

    // Shared chrome
    val scanContentDescription: String,
    val dismissContentDescription: String,

    // Clipboard detection banner
    val clipboardInvoiceDetected: String,
    val clipboardLnurlDetected: String,
    val clipboardAddressDetected: String,
    val clipboardPaymentDetected: String,
    val clipboardTapToOpen: String,
    val clipboardTapToPay: String,

    // NFC detection banner
    val nfcInvoiceDetected: String,
    val nfcLnurlDetected: String,
    val nfcAddressDetected: String,
    val nfcPaymentDetected: String,
    val nfcTapToOpen: String,
    val nfcTapToPay: String,

    // Balance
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

    // Currency selection sheet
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

    // Amount entry
    val amount: String,
    val next: String,
    val back: String,
    val done: String,
    val details: String,
    val enterValidAmount: String,
    val satsUnit: (Long) -> String,


    // Receive — mode selection
    val receive: String,
    val receiveError: String,
    val lightningAddressQrCode: String,
    val lightningAddressLabel: String,
    val shareLightningAddress: String,
    val lightningInvoiceQrCode: String,
    val invoiceLabel: String,
    val shareInvoice: String,
    val amountInSats: String,
    val satsRange: (Long, Long) -> String,
    val memoOptional: String,
    val memoPlaceholder: String,
    val creatingInvoice: String,
    val createInvoice: String,

    // Receive — invoice view
    val waiting: String,
    val invoiceExpired: String,
    val newInvoice: String,

    // Receive — withdraw mode
    val withdrawFrom: String,
    val minimumSats: (Long) -> String,
    val maximumSats: (Long) -> String,
    val withdrawButton: String,
    val withdrawButtonAmount: (Long) -> String,

    // Receive — completion state
    val paymentReceived: String,
    val amountDisplaySats: (Long) -> String,

    // QR display
    val brightnessReduce: String,
    val brightnessBoost: String,
    val qrShare: String,
    val qrCopy: String,
    val qrNfcStop: String,
    val qrNfcStart: String,

    val receiveVmFailedToCreateInvoice: String,
    val receiveVmWithdrawRejected: String,
    val receiveVmWithdrawFailed: String,

    // Send — input phase
    val send: String,
    val paste: String,
    val continueButton: String,
    val clear: String,
    val sendAnother: String,
    val sendInputLabel: String,
    val sendInputPlaceholder: String,
    val tapNfcHint: String,

    // Send — resolving / sending phases
    val resolving: String,
    val sendingPayment: String,
    val paymentTakingLong: String,
    val paymentTakingLongDetail: String,
    val dismissPayment: String,

    // Send — result / confirm phases
    val paymentSent: String,
    val amountSats: (Long) -> String,
    val fiatEquivalent: (String) -> String,
    val noFees: String,
    val routingFee: (Long, String) -> String,
    val invoiceDetails: String,
    val payingTo: (String) -> String,
    val confirmAmount: (Long) -> String,
    val confirmAmountWithFiat: (Long, String) -> String,
    val memo: String,
    val destination: String,
    val created: String,
    val expiresIn: String,
    val hash: String,
    val invoice: String,
    val expiryExpired: String,
    val expirySeconds: (Long) -> String,
    val expiryMinutes: (Long, Long) -> String,
    val expiryHours: (Long, Long) -> String,
    val createdToday: (String) -> String,
    val createdYesterday: (String) -> String,
    val payButton: (Long) -> String,
    val payButtonWithFiat: (Long, String) -> String,

    // Biometric prompt
    val sendBiometricPrompt: (Long) -> String,
    val sendBiometricPromptTo: (Long, String) -> String,

    // LNURL
    val lnurlAmountError: (Long, Long) -> String,
    val lnurlFiatRange: (String, String) -> String,
    val lnurlSatsAndFiatRange: (Long, Long, String, String) -> String,
    val commentOptional: (Int) -> String,
    val commentCounter: (Int, Int) -> String,
    val lnurlPayButton: (String) -> String,
    val lnurlPayButtonWithFiat: (String, String) -> String,

    // Route hint warnings
    val routeHintHighFees: String,
    val routeHintElevatedFees: String,
    val routeHintForcedChannel: (String) -> String,
    val routeHintFeeRate: (Long, Long) -> String,
    val routeHintFeeRateBase: (Long, Long, String) -> String,
    val routeHintEstimatedFee: (Long) -> String,
    val routeHintShowDetails: String,
    val routeHintHideDetails: String,
    val routeHintHopsHeader: String,
    val routeHintHopFees: (Int, Long, Long, String) -> String,
    
    // Send errors
    val sendVmLnurlAuthNotSupported: String,
    val sendVmUnrecognisedInput: String,
    val sendVmPaymentFailed: String,
    val sendVmCouldNotFetchInvoice: String,
    val sendVmCouldNotDecodeInvoice: String,
    val sendVmAuthFailed: String,
    val sendVmOnChainNotSupported: String,
    val sendVmChannelRequestNotSupported: String,
    val sendVmCouldNotResolveAddress: String,
    val sendVmEmptyResponse: String,
    val sendVmUnsupportedType: String,
    val sendVmPaymentFailedRescan: String,

    // Payment history — header
    val historyTitle: String,
    val historyClose: String,
    val historySearchPayments: String,
    val historyFilterPayments: String,
    val historyRetry: String,

    // Payment history — empty state text
    val historyNoPayments: String,

    // Search field — placeholder and help text
    val historySearchPlaceholder: String,
    val historySearchHelp: String,

    // Search field — action labels
    val historySearchPaste: String,
    val historySearchClear: String,

    // Search chip labels
    val historySearchChip: String,
    val historyClearSearch: String,

    // Direction filter
    val filterDirectionOutgoing: String,
    val filterDirectionIncoming: String,
    val filterClearDirection: String,

    // Status labels
    val filterStatusCompleted: String,
    val filterStatusPending: String,
    val filterStatusFailed: String,
    val filterRemoveStatus: (String) -> String,

    // Payment type filter
    val filterRemoveType: (String) -> String,

    // Amount filter — range, minimum/maximum labels and reset button
    val filterAmountRange: (String, String, String) -> String,
    val filterAmountMin: (String) -> String,
    val filterAmountMax: (String) -> String,
    val filterClearAmount: String,

    // Date range filter — presets, range labels and reset button
    val filterDateThisWeek: String,
    val filterDateThisMonth: String,
    val filterDateThisYear: String,
    val filterDateRange: (String, String, String) -> String,
    val filterDateFrom: (String) -> String,
    val filterDateUntil: (String) -> String,
    val filterClearDate: String,

    // Filter sheet title
    val filterSheetTitle: String,

    // Filter section titles and field labels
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

    // Filter dialogs (OK and Cancel buttons)
    val filterDialogOk: String,
    val filterDialogCancel: String,

    // Search Info — bottom sheet header
    val searchInfoTitle: String,
    val searchInfoSubtitle: String,

    // Search Info — section headers and descriptions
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

    // Search Info — footer note
    val searchInfoFooter: String,

    // Payment status labels
    val statusSuccess: String,
    val statusPending: String,
    val statusFailed: String,
    val statusUnknown: String,

    // Payment details — screen titles
    val detailOutgoingTitle: String,
    val detailIncomingTitle: String,

    // Payment details — back button
    val detailBack: String,

    // Payment details — load error
    val detailCouldNotLoad: String,

    // Fee label
    val detailFeeLabel: String,

    // Details section + row labels
    val detailSectionDetails: String,
    val detailRowDate: String,
    val detailRowMemo: String,
    val detailRowMemoEmpty: String,
    val detailRowType: String,
    val detailRowComment: String,

    // LNURL success action section + row labels
    val detailSectionSuccessAction: String,
    val detailSuccessMessage: String,
    val detailSuccessUrl: String,
    val detailSuccessDescription: String,

    // Technical info section + row labels
    val detailSectionTechnical: String,
    val detailRowPaymentHash: String,
    val detailRowPreimage: String,
    val detailRowDestination: String,
    val detailCopyNodeId: String,
    val detailRowBolt11: String,

    // Payment row — icon content descriptions (accessibility)
    val paymentRowSentCD: String,
    val paymentRowReceivedCD: String,

    // Payment row — placeholder text when payment has no memo
    val paymentRowNoMemo: String,

    // Payment row — status labels
    val paymentRowPending: String,
    val paymentRowFailed: String,

    // Shared strings
    val onboarding: String,
    val nwc: String,
) {
    // Field-by-field comparison of every property.
    override fun equals(other: Any?): Boolean {
        // The reference check returns true at once when both sides are the same instance, which
        // skips the whole comparison chain below. For the function fields this is also the case
        // where a match is certain, since each lambda is then compared with itself.
        if (this === other) return true
        // A null or a value of any other type fails the is-check and gives false. AppStrings is a
        // data class and therefore final, so passing the check means the exact type. The smart
        // cast it triggers is what lets the chain below read other's properties without a cast.
        if (other !is AppStrings) return false

        // The && chain stops at the first field that differs. Two instances that differ only in
        // tabSend return false after two comparisons, while ones that differ only in nwc run
        // through every term before the last gives false. String fields compare by content.
        // Function fields compare with the function object's own equals, not by the text it would
        // produce. Two instances whose lambdas print the same words can therefore still be unequal
        // if they hold different function objects.
        return tabReceive == other.tabReceive &&
            tabSend == other.tabSend &&
            scanContentDescription == other.scanContentDescription &&
            dismissContentDescription == other.dismissContentDescription &&

            // ── Clipboard detection banner ────────────────────────────────────
            clipboardInvoiceDetected == other.clipboardInvoiceDetected &&
            clipboardLnurlDetected == other.clipboardLnurlDetected &&
            clipboardAddressDetected == other.clipboardAddressDetected &&
            clipboardPaymentDetected == other.clipboardPaymentDetected &&
            clipboardTapToOpen == other.clipboardTapToOpen &&
            clipboardTapToPay == other.clipboardTapToPay &&

            // ── NFC detection banner ──────────────────────────────────────────
            nfcInvoiceDetected == other.nfcInvoiceDetected &&
            nfcLnurlDetected == other.nfcLnurlDetected &&
            nfcAddressDetected == other.nfcAddressDetected &&
            nfcPaymentDetected == other.nfcPaymentDetected &&
            nfcTapToOpen == other.nfcTapToOpen &&
            nfcTapToPay == other.nfcTapToPay &&

            // ── Balance screen ────────────────────────────────────────────────
            loadingBalance == other.loadingBalance &&
            sats == other.sats &&
            hideBalance == other.hideBalance &&
            revealBalance == other.revealBalance &&
            changeCurrency == other.changeCurrency &&
            showFiat == other.showFiat &&
            updatedAt == other.updatedAt &&
            justNow == other.justNow &&
            minAgo == other.minAgo &&
            atTime == other.atTime &&
            viewHistory == other.viewHistory &&

            // ── Currency selection sheet ──────────────────────────────────────
            selectCurrency == other.selectCurrency &&
            currencyNone == other.currencyNone &&
            hideFiatEquivalent == other.hideFiatEquivalent &&
            selected == other.selected &&
            search == other.search &&
            noCurrenciesAvailable == other.noCurrenciesAvailable &&
            noCurrenciesMatch == other.noCurrenciesMatch &&
            couldNotRefresh == other.couldNotRefresh &&
            couldNotLoadBalance == other.couldNotLoadBalance &&
            cancel == other.cancel &&
            tryAgain == other.tryAgain &&

            // ── Amount entry ──────────────────────────────────────────────────
            amount == other.amount &&
            next == other.next &&
            back == other.back &&
            done == other.done &&
            details == other.details &&
            enterValidAmount == other.enterValidAmount &&
            satsUnit == other.satsUnit &&

            // ── Receive screen (mode selection) ───────────────────────────────
            receive == other.receive &&
            receiveError == other.receiveError &&
            lightningAddressQrCode == other.lightningAddressQrCode &&
            lightningAddressLabel == other.lightningAddressLabel &&
            shareLightningAddress == other.shareLightningAddress &&
            lightningInvoiceQrCode == other.lightningInvoiceQrCode &&
            invoiceLabel == other.invoiceLabel &&
            shareInvoice == other.shareInvoice &&
            amountInSats == other.amountInSats &&
            satsRange == other.satsRange &&
            memoOptional == other.memoOptional &&
            memoPlaceholder == other.memoPlaceholder &&
            creatingInvoice == other.creatingInvoice &&
            createInvoice == other.createInvoice &&

            // ── Receive screen (invoice / withdraw views) ─────────────────────
            waiting == other.waiting &&
            invoiceExpired == other.invoiceExpired &&
            newInvoice == other.newInvoice &&
            withdrawFrom == other.withdrawFrom &&
            minimumSats == other.minimumSats &&
            maximumSats == other.maximumSats &&
            withdrawButton == other.withdrawButton &&
            withdrawButtonAmount == other.withdrawButtonAmount &&
            paymentReceived == other.paymentReceived &&
            amountDisplaySats == other.amountDisplaySats &&

            // ── QR display ────────────────────────────────────────────────────
            brightnessReduce == other.brightnessReduce &&
            brightnessBoost == other.brightnessBoost &&
            qrShare == other.qrShare &&
            qrCopy == other.qrCopy &&
            qrNfcStop == other.qrNfcStop &&
            qrNfcStart == other.qrNfcStart &&

            // ── Receive ViewModel errors ──────────────────────────────────────
            receiveVmFailedToCreateInvoice == other.receiveVmFailedToCreateInvoice &&
            receiveVmWithdrawRejected == other.receiveVmWithdrawRejected &&
            receiveVmWithdrawFailed == other.receiveVmWithdrawFailed &&

            // ── Send screen — input phase ─────────────────────────────────────
            send == other.send &&
            paste == other.paste &&
            continueButton == other.continueButton &&
            clear == other.clear &&
            sendAnother == other.sendAnother &&
            sendInputLabel == other.sendInputLabel &&
            sendInputPlaceholder == other.sendInputPlaceholder &&
            tapNfcHint == other.tapNfcHint &&

            // ── Send screen — resolving / sending phase ───────────────────────
            resolving == other.resolving &&
            sendingPayment == other.sendingPayment &&
            paymentTakingLong == other.paymentTakingLong &&
            paymentTakingLongDetail == other.paymentTakingLongDetail &&
            dismissPayment == other.dismissPayment &&

            // ── Send screen — result / confirm phase ─────────────────────────
            paymentSent == other.paymentSent &&
            amountSats == other.amountSats &&
            fiatEquivalent == other.fiatEquivalent &&
            noFees == other.noFees &&
            routingFee == other.routingFee &&
            invoiceDetails == other.invoiceDetails &&
            payingTo == other.payingTo &&
            confirmAmount == other.confirmAmount &&
            confirmAmountWithFiat == other.confirmAmountWithFiat &&
            memo == other.memo &&
            destination == other.destination &&
            created == other.created &&
            expiresIn == other.expiresIn &&
            hash == other.hash &&
            invoice == other.invoice &&
            expiryExpired == other.expiryExpired &&
            expirySeconds == other.expirySeconds &&
            expiryMinutes == other.expiryMinutes &&
            expiryHours == other.expiryHours &&
            createdToday == other.createdToday &&
            createdYesterday == other.createdYesterday &&
            payButton == other.payButton &&
            payButtonWithFiat == other.payButtonWithFiat &&

            // ── Biometric prompts ─────────────────────────────────────────────
            sendBiometricPrompt == other.sendBiometricPrompt &&
            sendBiometricPromptTo == other.sendBiometricPromptTo &&

            // ── LNURL ─────────────────────────────────────────────────────────
            lnurlAmountError == other.lnurlAmountError &&
            lnurlFiatRange == other.lnurlFiatRange &&
            lnurlSatsAndFiatRange == other.lnurlSatsAndFiatRange &&
            commentOptional == other.commentOptional &&
            commentCounter == other.commentCounter &&
            lnurlPayButton == other.lnurlPayButton &&
            lnurlPayButtonWithFiat == other.lnurlPayButtonWithFiat &&

            // ── Route hint warnings ───────────────────────────────────────────
            routeHintHighFees == other.routeHintHighFees &&
            routeHintElevatedFees == other.routeHintElevatedFees &&
            routeHintForcedChannel == other.routeHintForcedChannel &&
            routeHintFeeRate == other.routeHintFeeRate &&
            routeHintFeeRateBase == other.routeHintFeeRateBase &&
            routeHintEstimatedFee == other.routeHintEstimatedFee &&
            routeHintShowDetails == other.routeHintShowDetails &&
            routeHintHideDetails == other.routeHintHideDetails &&
            routeHintHopsHeader == other.routeHintHopsHeader &&
            routeHintHopFees == other.routeHintHopFees &&

            // ── Send ViewModel errors ─────────────────────────────────────────
            sendVmLnurlAuthNotSupported == other.sendVmLnurlAuthNotSupported &&
            sendVmUnrecognisedInput == other.sendVmUnrecognisedInput &&
            sendVmPaymentFailed == other.sendVmPaymentFailed &&
            sendVmCouldNotFetchInvoice == other.sendVmCouldNotFetchInvoice &&
            sendVmCouldNotDecodeInvoice == other.sendVmCouldNotDecodeInvoice &&
            sendVmAuthFailed == other.sendVmAuthFailed &&
            sendVmOnChainNotSupported == other.sendVmOnChainNotSupported &&
            sendVmChannelRequestNotSupported == other.sendVmChannelRequestNotSupported &&
            sendVmCouldNotResolveAddress == other.sendVmCouldNotResolveAddress &&
            sendVmEmptyResponse == other.sendVmEmptyResponse &&
            sendVmUnsupportedType == other.sendVmUnsupportedType &&
            sendVmPaymentFailedRescan == other.sendVmPaymentFailedRescan &&

            // ── Payment history sheet ──────────────────────────────────────────
            historyTitle == other.historyTitle &&
            historyClose == other.historyClose &&
            historySearchPayments == other.historySearchPayments &&
            historyFilterPayments == other.historyFilterPayments &&
            historyRetry == other.historyRetry &&

            // ── Payment history — empty state ─────────────────────────────────
            historyNoPayments == other.historyNoPayments &&

            // ── Search bar placeholder and help text ───────────────────────────
            historySearchPlaceholder == other.historySearchPlaceholder &&
            historySearchHelp == other.historySearchHelp &&

            // ── Search bar action labels ────────────────────────────────────────
            historySearchPaste == other.historySearchPaste &&
            historySearchClear == other.historySearchClear &&

            // ── Search chip labels ──────────────────────────────────────────────
            historySearchChip == other.historySearchChip &&
            historyClearSearch == other.historyClearSearch &&

            // ── Filter sheet — direction labels ─────────────────────────────────
            filterDirectionOutgoing == other.filterDirectionOutgoing &&
            filterDirectionIncoming == other.filterDirectionIncoming &&
            filterClearDirection == other.filterClearDirection &&

            // ── Filter sheet — status labels ────────────────────────────────────
            filterStatusCompleted == other.filterStatusCompleted &&
            filterStatusPending == other.filterStatusPending &&
            filterStatusFailed == other.filterStatusFailed &&
            filterRemoveStatus == other.filterRemoveStatus &&

            // ── Filter sheet — type label ───────────────────────────────────────
            filterRemoveType == other.filterRemoveType &&

            // ── Filter sheet — amount labels ────────────────────────────────────
            filterAmountRange == other.filterAmountRange &&
            filterAmountMin == other.filterAmountMin &&
            filterAmountMax == other.filterAmountMax &&
            filterClearAmount == other.filterClearAmount &&

            // ── Filter sheet — date section presets ─────────────────────────────
            filterDateThisWeek == other.filterDateThisWeek &&
            filterDateThisMonth == other.filterDateThisMonth &&
            filterDateThisYear == other.filterDateThisYear &&

            // ── Filter sheet — date range selection and labels ──────────────────
            filterDateRange == other.filterDateRange &&
            filterDateFrom == other.filterDateFrom &&
            filterDateUntil == other.filterDateUntil &&
            filterClearDate == other.filterClearDate &&

            // ── Filter sheet — titles and sections ──────────────────────────────
            filterSheetTitle == other.filterSheetTitle &&
            filterSectionDirection == other.filterSectionDirection &&
            filterDirectionAll == other.filterDirectionAll &&
            filterSectionStatus == other.filterSectionStatus &&
            filterSectionType == other.filterSectionType &&
            filterSectionAmount == other.filterSectionAmount &&
            filterAmountMin_label == other.filterAmountMin_label &&
            filterAmountMax_label == other.filterAmountMax_label &&
            filterAmountSuffix == other.filterAmountSuffix &&
            filterSectionDate == other.filterSectionDate &&
            filterDateFrom_label == other.filterDateFrom_label &&
            filterDateTo_label == other.filterDateTo_label &&

            // ── Filter dialogs ──────────────────────────────────────────────────
            filterDialogOk == other.filterDialogOk &&
            filterDialogCancel == other.filterDialogCancel &&

            // ── Search info sheet — titles and section headers ─────────────────
            searchInfoTitle == other.searchInfoTitle &&
            searchInfoSubtitle == other.searchInfoSubtitle &&

            searchInfoMemoTitle == other.searchInfoMemoTitle &&
            searchInfoMemoDesc == other.searchInfoMemoDesc &&

            searchInfoInvoiceTitle == other.searchInfoInvoiceTitle &&
            searchInfoInvoiceDesc == other.searchInfoInvoiceDesc &&

            searchInfoHashTitle == other.searchInfoHashTitle &&
            searchInfoHashDesc == other.searchInfoHashDesc &&

            searchInfoPreimageTitle == other.searchInfoPreimageTitle &&
            searchInfoPreimageDesc == other.searchInfoPreimageDesc &&

            searchInfoNodeAliasTitle == other.searchInfoNodeAliasTitle &&
            searchInfoNodeAliasDesc == other.searchInfoNodeAliasDesc &&

            searchInfoNodeIdTitle == other.searchInfoNodeIdTitle &&
            searchInfoNodeIdDesc == other.searchInfoNodeIdDesc &&

            // ── Search info sheet — footer note ─────────────────────────────────
            searchInfoFooter == other.searchInfoFooter &&

            // ── History status labels ────────────────────────────────────────
            statusSuccess == other.statusSuccess &&
            statusPending == other.statusPending &&
            statusFailed == other.statusFailed &&
            statusUnknown == other.statusUnknown &&

            // ── Payment detail headings ───────────────────────────────────────
            detailOutgoingTitle == other.detailOutgoingTitle &&
            detailIncomingTitle == other.detailIncomingTitle &&

            // ── Payment detail back button ──────────────────────────────────
            detailBack == other.detailBack &&

            // ── Payment detail load error ────────────────────────────────
            detailCouldNotLoad == other.detailCouldNotLoad &&

            // ── Payment detail fee label ───────────────────────────
            detailFeeLabel == other.detailFeeLabel &&

            // ── Details section and rows ─────────────────────────────────
            detailSectionDetails == other.detailSectionDetails &&
            detailRowDate == other.detailRowDate &&
            detailRowMemo == other.detailRowMemo &&
            detailRowMemoEmpty == other.detailRowMemoEmpty &&
            detailRowType == other.detailRowType &&
            detailRowComment == other.detailRowComment &&

            // ── Success action section and rows ───────────────
            detailSectionSuccessAction == other.detailSectionSuccessAction &&
            detailSuccessMessage == other.detailSuccessMessage &&
            detailSuccessUrl == other.detailSuccessUrl &&
            detailSuccessDescription == other.detailSuccessDescription &&

            // ── Technical section and rows ────────────────────────────────
            detailSectionTechnical == other.detailSectionTechnical &&
            detailRowPaymentHash == other.detailRowPaymentHash &&
            detailRowPreimage == other.detailRowPreimage &&
            detailRowDestination == other.detailRowDestination &&
            detailCopyNodeId == other.detailCopyNodeId &&
            detailRowBolt11 == other.detailRowBolt11 &&

            // ── Payment row accessibility & memo placeholder ─────────────
            paymentRowSentCD == other.paymentRowSentCD &&
            paymentRowReceivedCD == other.paymentRowReceivedCD &&
            paymentRowNoMemo == other.paymentRowNoMemo &&

            // ── Payment row status labels and shared strings ──────────────────
            paymentRowPending == other.paymentRowPending &&
            paymentRowFailed == other.paymentRowFailed &&
            onboarding == other.onboarding &&
            nwc == other.nwc
    }
    // Exhaustive hashCode to match equals() — every field is included.
    override fun hashCode(): Int = listOf(
            tabReceive, tabSend,
            scanContentDescription, dismissContentDescription,
            clipboardInvoiceDetected, clipboardLnurlDetected,
            clipboardAddressDetected, clipboardPaymentDetected,
            clipboardTapToOpen, clipboardTapToPay,
            nfcInvoiceDetected, nfcLnurlDetected,
            nfcAddressDetected, nfcPaymentDetected,
            nfcTapToOpen, nfcTapToPay,
            loadingBalance, sats, hideBalance, revealBalance,
            changeCurrency, showFiat, updatedAt,
            justNow, minAgo, atTime, viewHistory,
            selectCurrency, currencyNone, hideFiatEquivalent,
            selected, search, noCurrenciesAvailable, noCurrenciesMatch,
            couldNotRefresh, couldNotLoadBalance, cancel, tryAgain,
            amount, next, back, done, details,
            enterValidAmount, satsUnit,
            receive, receiveError,
            lightningAddressQrCode, lightningAddressLabel, shareLightningAddress,
            lightningInvoiceQrCode, invoiceLabel, shareInvoice,
            amountInSats, satsRange,
            memoOptional, memoPlaceholder, creatingInvoice, createInvoice,
            waiting, invoiceExpired, newInvoice,
            withdrawFrom, minimumSats, maximumSats, withdrawButton, withdrawButtonAmount,
            paymentReceived, amountDisplaySats,
            brightnessReduce, brightnessBoost,
            qrShare, qrCopy, qrNfcStop, qrNfcStart,
            receiveVmFailedToCreateInvoice, receiveVmWithdrawRejected, receiveVmWithdrawFailed,
            send, paste, continueButton, clear, sendAnother, sendInputLabel, sendInputPlaceholder, tapNfcHint,
            resolving, sendingPayment, paymentTakingLong, paymentTakingLongDetail, dismissPayment,
            paymentSent, amountSats, fiatEquivalent, noFees, routingFee,
            invoiceDetails, payingTo, confirmAmount, confirmAmountWithFiat,
            memo, destination, created, expiresIn, hash, invoice,
            expiryExpired, expirySeconds, expiryMinutes, expiryHours,
            createdToday, createdYesterday,
            payButton, payButtonWithFiat,
            sendBiometricPrompt, sendBiometricPromptTo,
            lnurlAmountError, lnurlFiatRange, lnurlSatsAndFiatRange,
            commentOptional, commentCounter,
            lnurlPayButton, lnurlPayButtonWithFiat,
            routeHintHighFees, routeHintElevatedFees, routeHintForcedChannel,
            routeHintFeeRate, routeHintFeeRateBase, routeHintEstimatedFee,
            routeHintShowDetails, routeHintHideDetails, routeHintHopsHeader, routeHintHopFees,
            sendVmLnurlAuthNotSupported, sendVmUnrecognisedInput,
            sendVmPaymentFailed, sendVmCouldNotFetchInvoice,
            sendVmCouldNotDecodeInvoice, sendVmAuthFailed,
            sendVmOnChainNotSupported, sendVmChannelRequestNotSupported,
            sendVmCouldNotResolveAddress, sendVmEmptyResponse,
            sendVmUnsupportedType, sendVmPaymentFailedRescan,
            historyTitle, historyClose, historySearchPayments,
            historyFilterPayments, historyRetry, historyNoPayments,
            historySearchPlaceholder, historySearchHelp,
            historySearchPaste, historySearchClear, historySearchChip, historyClearSearch,
            filterDirectionOutgoing, filterDirectionIncoming,
            filterClearDirection, filterStatusCompleted, filterStatusPending,
            filterStatusFailed, filterRemoveStatus, filterRemoveType,
            filterAmountRange, filterAmountMin, filterAmountMax,
            filterClearAmount, filterDateThisWeek, filterDateThisMonth,
            filterDateThisYear, filterDateRange, filterDateFrom,
            filterDateUntil, filterClearDate, filterSheetTitle,
            filterSectionDirection, filterDirectionAll, filterSectionStatus,
            filterSectionType, filterSectionAmount, filterAmountMin_label,
            filterAmountMax_label, filterAmountSuffix, filterSectionDate,
            filterDateFrom_label, filterDateTo_label,
            filterDialogOk, filterDialogCancel,
            searchInfoTitle, searchInfoSubtitle,
            searchInfoMemoTitle, searchInfoMemoDesc,
            searchInfoInvoiceTitle, searchInfoInvoiceDesc,
            searchInfoHashTitle, searchInfoHashDesc,
            searchInfoPreimageTitle, searchInfoPreimageDesc,
            searchInfoNodeAliasTitle, searchInfoNodeAliasDesc,
            searchInfoNodeIdTitle, searchInfoNodeIdDesc,
            searchInfoFooter, statusSuccess,
            statusPending, statusFailed, statusUnknown,
                detailOutgoingTitle, detailIncomingTitle,
            detailBack, detailCouldNotLoad,
            detailFeeLabel,
            detailSectionDetails, detailRowDate, detailRowMemo,
            detailRowMemoEmpty, detailRowType, detailRowComment,
            detailSectionSuccessAction, detailSuccessMessage, detailSuccessUrl, detailSuccessDescription,
            detailSectionTechnical, detailRowPaymentHash, detailRowPreimage,
            detailRowDestination, detailCopyNodeId, detailRowBolt11,
            paymentRowSentCD, paymentRowReceivedCD,
            paymentRowNoMemo,
            paymentRowPending, paymentRowFailed,
            onboarding, nwc
    ).hashCode()
}
