package com.evnovio.gudariwallet.ui.send

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.evnovio.gudariwallet.LocalAppStrings
import com.evnovio.gudariwallet.ui.ClipboardOfferState
import com.evnovio.gudariwallet.ui.NfcOfferState
import com.evnovio.gudariwallet.ui.WalletViewModel
import com.evnovio.gudariwallet.ui.nfc.NfcViewModel
import com.evnovio.gudariwallet.util.SendInputType

/**
 * The clipboard and NFC offers, one banner each while detected. Tapping one starts [WalletViewModel.scan]
 * on its text and calls [onOpenSend] to show the Send tab; its close button dismisses it.
 */
@Composable
fun SendOfferBanners(vm: WalletViewModel, nfcVm: NfcViewModel, onOpenSend: () -> Unit) {
    val s = LocalAppStrings.current
    val clipboardOffer by vm.clipboardOfferState.collectAsStateWithLifecycle()
    val nfcOffer by nfcVm.nfcOfferState.collectAsStateWithLifecycle()
    Column {
        (clipboardOffer as? ClipboardOfferState.Detected)?.let { offer ->
            OfferBanner(
                title = when (offer.inputType) {
                    SendInputType.Bolt11 -> s.clipboardInvoiceDetected
                    SendInputType.Lnurl, SendInputType.Lud17Url -> s.clipboardLnurlDetected
                    SendInputType.LightningAddress -> s.clipboardAddressDetected
                    else -> s.clipboardPaymentDetected
                },
                action = if (offer.inputType.paysAtOnce()) s.clipboardTapToPay else s.clipboardTapToOpen,
                onOpen = {
                    vm.dismissClipboardOffer()
                    vm.scan(offer.raw, s.toSendStrings())
                    onOpenSend()
                },
                onDismiss = { vm.dismissClipboardOffer() }
            )
        }
        (nfcOffer as? NfcOfferState.Detected)?.let { offer ->
            OfferBanner(
                title = when (offer.inputType) {
                    SendInputType.Bolt11 -> s.nfcInvoiceDetected
                    SendInputType.Lnurl, SendInputType.Lud17Url -> s.nfcLnurlDetected
                    SendInputType.LightningAddress -> s.nfcAddressDetected
                    else -> s.nfcPaymentDetected
                },
                action = if (offer.inputType.paysAtOnce()) s.nfcTapToPay else s.nfcTapToOpen,
                onOpen = {
                    nfcVm.dismissNfcOffer()
                    vm.scan(offer.raw, s.toSendStrings())
                    onOpenSend()
                },
                onDismiss = { nfcVm.dismissNfcOffer() }
            )
        }
    }
}

/** An invoice or BIP21 URI goes straight to its confirm card; the other kinds open a form first. */
private fun SendInputType.paysAtOnce() = this == SendInputType.Bolt11 || this == SendInputType.Bip21

@Composable
private fun OfferBanner(title: String, action: String, onOpen: () -> Unit, onDismiss: () -> Unit) {
    Surface(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onOpen),
        color = MaterialTheme.colorScheme.secondaryContainer
    ) {
        Row(Modifier.padding(start = 16.dp, top = 4.dp, bottom = 4.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(title, style = MaterialTheme.typography.titleSmall)
                Text(action, style = MaterialTheme.typography.bodySmall)
            }
            IconButton(onClick = onDismiss) {
                Icon(Icons.Filled.Close, contentDescription = LocalAppStrings.current.dismissContentDescription)
            }
        }
    }
}
