/*
 * Shows one payment for the payment route, reading everything from the shared HistoryViewModel. On
 * entry it asks the view model to load the detail, passing the already-listed record from
 * findPayment, and registers a cleanup for when the screen leaves or the id changes. The detail
 * state picks the body: a record shows the content, Idle or Loading shows a spinner, and any other
 * state shows an error. The content lays out the amount with fiat, the fee, status, general,
 * success-action and technical sections. Each copy action launches a suspend clipboard write.
 */
package com.evnovio.gudariwallet.ui.history

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboard
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import com.evnovio.gudariwallet.LocalAppStrings
import com.evnovio.gudariwallet.api.PaymentRecord
import com.evnovio.gudariwallet.ui.DetailState
import com.evnovio.gudariwallet.util.WalletConstants
import com.evnovio.gudariwallet.util.feePpm
import com.evnovio.gudariwallet.util.fiatLabel
import kotlinx.coroutines.launch

/**
 * One payment in full: amount, fee, status, memo, success action, and the copyable hash, preimage,
 * destination and invoice. Shows the listed record at once, then the full detail once loaded, and
 * clears the detail on leaving.
 */
@Composable
fun PaymentDetailScreen(
    vm: HistoryViewModel,
    checkingId: String,
    onBack: () -> Unit
) {
    val strings = LocalAppStrings.current
    // Together with the fiat currency and rate below, each of these flows recomposes the screen
    // when it changes.
    val state by vm.detailState.collectAsState()
    val fiatCurrency by vm.fiatCurrency.collectAsState()
    val fiatSatsPerUnit by vm.fiatSatsPerUnit.collectAsState()

    // Keyed on checkingId, so a new id loads again, and the previous cleanup runs before the new
    // load.
    DisposableEffect(checkingId) {
        vm.loadDetail(checkingId, vm.findPayment(checkingId))
        ClearDetailOnDispose(vm)
    }

    // A full detail without a record counts as not loaded.
    val payment = when (val s = state) {
        is DetailState.Success -> s.detail.details
        is DetailState.Partial -> s.record
        else -> null
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    if (payment != null) {
                        // The title stays empty until a record is known, and then shows the
                        // payment's direction.
                        Text(if (payment.isOutgoing) strings.detailOutgoingTitle else strings.detailIncomingTitle)
                    }
                },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, strings.detailBack)
                    }
                }
            )
        }
    ) { padding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
        ) {
            // A record wins over the state's kind, so a Partial record stays on screen while the
            // rest loads. For example, Success with no details is neither Idle nor Loading, so it
            // falls to the error text.
            when {
                payment != null -> PaymentDetailContent(payment, fiatCurrency, fiatSatsPerUnit)
                state is DetailState.Idle || state is DetailState.Loading ->
                    CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
                else -> Text(
                    strings.detailCouldNotLoad,
                    modifier = Modifier.align(Alignment.Center),
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodyMedium
                )
            }
        }
    }
}

/**
 * Stateless apart from scroll position and a coroutine scope. Copy lambdas launch in that scope,
 * which is cancelled when the content leaves composition.
 */
@Composable
private fun PaymentDetailContent(
    payment: PaymentRecord,
    fiatCurrency: String?,
    fiatSatsPerUnit: Double?
) {
    val strings = LocalAppStrings.current
    val clipboard = LocalClipboard.current
    val uriHandler = LocalUriHandler.current
    val scope = rememberCoroutineScope()
    // May be null; every row built from it uses safe calls, so a payment without extra data simply
    // lacks those rows.
    val extra = payment.extra

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The colour comes from status and direction. fiatLabel may return null, which is passed
        // on as the fiat line.
        AmountWithFiatColumn(
            amountSat = payment.amountSat,
            isOutgoing = payment.isOutgoing,
            amountColor = paymentAmountColor(payment.status, payment.isOutgoing),
            fiatLine = fiatLabel(payment.amountSat, fiatSatsPerUnit, fiatCurrency),
            style = MaterialTheme.typography.headlineMedium,
            horizontalAlignment = Alignment.CenterHorizontally,
        )
        // Only a paid fee is shown; its fiat value and its share of the amount when known.
        if (payment.feeSat > 0) {
            // Each part becomes an empty string when its helper returns null, so the label
            // template never gets a dangling separator.
            val fiatPart = fiatLabel(payment.feeSat, fiatSatsPerUnit, fiatCurrency)?.let { " · $it" } ?: ""
            // Both amounts are scaled by MSAT_PER_SAT into millisats before feePpm.
            val ppmPart = feePpm(payment.amountSat * WalletConstants.MSAT_PER_SAT, payment.feeSat * WalletConstants.MSAT_PER_SAT)?.let { " · $it ppm" } ?: ""
            Text(
                strings.detailFeeLabel(payment.feeSat, fiatPart, ppmPart),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
        StatusChip(payment.status)

        DetailSection(title = strings.detailSectionDetails) {
            DetailRow(strings.detailRowDate, formatTimestamp(payment.createdAt, payment.time))
            // A blank memo shows the same placeholder as a missing one.
            DetailRow(strings.detailRowMemo, payment.memo?.takeIf { it.isNotBlank() } ?: strings.detailRowMemoEmpty)
            // The tag is shown uppercased, so "lnurlp" reads as "LNURLP".
            extra?.tag?.let { DetailRow(strings.detailRowType, it.uppercase()) }
            // Blank comments are hidden.
            extra?.comment?.takeIf { it.isNotBlank() }?.let { DetailRow(strings.detailRowComment, it) }
        }

        // Each of message, URL and description is an optional row. If all three are null, the
        // section shows only its title.
        extra?.successAction?.let { action ->
            DetailSection(title = strings.detailSectionSuccessAction) {
                action.message?.let { DetailRow(strings.detailSuccessMessage, it) }
                // The URL is tappable and opened through LocalUriHandler.
                action.url?.let { url ->
                    DetailRow(
                        strings.detailSuccessUrl,
                        url,
                        valueColor = MaterialTheme.colorScheme.primary,
                        textDecoration = TextDecoration.Underline,
                        onValueClick = { uriHandler.openUri(url) }
                    )
                }
                action.description?.let { DetailRow(strings.detailSuccessDescription, it) }
            }
        }

        // The payment hash row always shows. Preimage, destination and invoice rows show only when
        // their values are present.
        DetailSection(title = strings.detailSectionTechnical) {
            DetailRow(
                strings.detailRowPaymentHash,
                payment.paymentHash,
                monospace = true,
                copyable = true,
                onCopy = { scope.launch { copyPaymentHash(clipboard, payment) } }
            )
            // A blank preimage is hidden like a missing one.
            payment.preimage?.takeIf { it.isNotBlank() }?.let {
                DetailRow(
                    strings.detailRowPreimage,
                    it,
                    monospace = true,
                    copyable = true,
                    onCopy = { scope.launch { copyPreimage(clipboard, payment) } }
                )
            }
            // The alias stands for the node when resolved; the button always copies the node id.
            payment.pubkey?.let { pubkey ->
                DetailRow(
                    strings.detailRowDestination,
                    payment.alias ?: pubkey,
                    monospace = payment.alias == null,
                    trailingContent = {
                        IconButton(onClick = { scope.launch { copyNodeId(clipboard, pubkey) } }) {
                            // A 16 dp icon inside a full-size IconButton keeps the touch target
                            // while the glyph stays small.
                            Icon(Icons.Default.ContentCopy, strings.detailCopyNodeId, modifier = Modifier.size(16.dp))
                        }
                    }
                )
            }
            // The invoice is cut to three lines on screen. The copy helper receives the whole
            // payment, not the shown text.
            payment.bolt11?.let {
                DetailRow(
                    strings.detailRowBolt11,
                    it,
                    monospace = true,
                    copyable = true,
                    maxLines = 3,
                    onCopy = { scope.launch { copyBolt11(clipboard, payment) } }
                )
            }
        }
    }
}
