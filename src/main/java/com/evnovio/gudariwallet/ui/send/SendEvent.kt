package com.evnovio.gudariwallet.ui.send

import com.evnovio.gudariwallet.api.LnurlScanResponse

/**
 * One-shot events emitted by the Send flow and handled by the Send screen's
 * event collector.
 */
sealed class SendEvent {
    /**
     * A payment finished. Triggers a balance refresh in the observer.
     */
    object PaymentCompleted : SendEvent()

    /**
     * A successful LNURL-withdraw scan. Carries the
     * [LnurlScanResponse] and the original LNURL string so the observer can
     * hand both to the view model.
     */
    data class WithdrawScanned(
        val raw: LnurlScanResponse,
        val lnurl: String
    ) : SendEvent()

}
