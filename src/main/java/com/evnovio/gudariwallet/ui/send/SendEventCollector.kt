package com.evnovio.gudariwallet.ui.send

import com.evnovio.gudariwallet.ui.WalletViewModel
import kotlinx.coroutines.flow.FlowCollector

/**
 * Consumes [SendEvent]s and routes them to [WalletViewModel]:
 *  — LNURL-withdraw scan → [WalletViewModel.handleWithdrawScanned]
 *  — Payment completed   → balance refresh
 */
internal class SendEventCollector(
    private val vm: WalletViewModel,
) : FlowCollector<SendEvent> {
    override suspend fun emit(event: SendEvent) {
        // Adding a SendEvent subtype needs a branch here, because this when over a sealed class
        // must be exhaustive.
        when (event) {
            is SendEvent.WithdrawScanned ->
                vm.handleWithdrawScanned(event.raw, event.lnurl)

            // Refetch balance after a completed payment.
            is SendEvent.PaymentCompleted -> {
                vm.refreshBalance()            }
        }
    }
}
