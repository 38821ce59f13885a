/*
 * Shows a confirmation card for paying an invoice in either the SendState.Bolt11Decoded or the
 * SendState.LnurlInvoiceReady state. Each public entry composable builds a title, a fiat label and
 * a pay callback, then hands them to ConfirmCardContent. ConfirmCardContent shows the invoice
 * details, a live expiry countdown and the pay and cancel buttons. The pay callback comes from
 * rememberBiometricPay, which asks for biometric authentication when the device supports it and
 * otherwise pays at once. Cancel calls vm.resetSendState().
 */
package com.evnovio.gudariwallet.ui.send

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.fragment.app.FragmentActivity
import com.evnovio.gudariwallet.LocalAppStrings
import com.evnovio.gudariwallet.ui.DecodedInvoice
import com.evnovio.gudariwallet.ui.SendState
import com.evnovio.gudariwallet.ui.WalletViewModel
import com.evnovio.gudariwallet.ui.components.CopyIconButton
import com.evnovio.gudariwallet.ui.history.DetailRow
import com.evnovio.gudariwallet.util.BiometricHelper
import com.evnovio.gudariwallet.util.fiatLabel
import com.evnovio.gudariwallet.util.payingToLabel
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.delay

@Composable
fun Bolt11ConfirmCard(
    state: SendState.Bolt11Decoded,
    activity: FragmentActivity,
    vm: WalletViewModel,
    fiatRate: Double?,
    fiatCurrency: String?,
    sendStrings: SendStrings
) {
    val s = LocalAppStrings.current
    // fiatLabel may return null, for example when no rate is known; the card and pay button then
    // show the sats amount alone.
    val fiatLabel = fiatLabel(state.amountSats, fiatRate, fiatCurrency)

    ConfirmCardContent(
        title = s.invoiceDetails,
        invoice = state,
        fiatLabel = fiatLabel,
        onPay = rememberBiometricPay(
            activity = activity,
            subtitle = s.sendBiometricPrompt(state.amountSats),
            strings = sendStrings,
            vm = vm,
            pay = remember(vm, state, sendStrings) { { vm.payBolt11(state.bolt11, sendStrings) } }
        ),
        onCancel = remember(vm) { { vm.resetSendState() } }
    )
}

@Composable
fun LnurlInvoiceConfirmCard(
    state: SendState.LnurlInvoiceReady,
    activity: FragmentActivity,
    vm: WalletViewModel,
    fiatRate: Double?,
    fiatCurrency: String?,
    sendStrings: SendStrings
) {
    val s = LocalAppStrings.current
    // The recipient label fills both the card title and the biometric subtitle, so the user sees
    // the same payee name in both places.
    val recipient = payingToLabel(state.lnurl, state.domain)
    val fiatLabel = fiatLabel(state.amountSats, fiatRate, fiatCurrency)

    ConfirmCardContent(
        title = s.payingTo(recipient),
        invoice = state,
        fiatLabel = fiatLabel,
        onPay = rememberBiometricPay(
            activity = activity,
            subtitle = s.sendBiometricPromptTo(state.amountSats, recipient),
            strings = sendStrings,
            vm = vm,
            pay = remember(vm, state, sendStrings) { { vm.payLnurlInvoice(state, sendStrings) } }
        ),
        onCancel = remember(vm) { { vm.resetSendState() } }
    )
}

@Composable
private fun ConfirmCardContent(
    title: String,
    invoice: DecodedInvoice,
    fiatLabel: String?,
    onPay: () -> Unit,
    onCancel: () -> Unit
) {
    val s = LocalAppStrings.current
    val ctx = LocalContext.current

    // Holding the current time in state lets the loop below trigger recomposition, which
    // recomputes the expiry text, the colour and the pay button's enabled flag.
    val now = remember { mutableStateOf(Instant.now()) }
    // Ticks once a second so the expiry countdown stays current.
    LaunchedEffect(invoice.expiresAt) {
        // The loop runs until the effect is cancelled, which happens when the card leaves
        // composition or expiresAt changes. Cancellation lands at delay.
        while (true) {
            delay(1_000)
            now.value = Instant.now()
        }
    }
    // At exactly expiresAt isExpired is still false and secondsRemaining is 0, so the card shows
    // expirySeconds(0) until the next tick.
    val isExpired = now.value.isAfter(invoice.expiresAt)
    val secondsRemaining = invoice.expiresAt.epochSecond - now.value.epochSecond
    val expiryText: String = when {
        isExpired                 -> s.expiryExpired
        secondsRemaining < 60     -> s.expirySeconds(secondsRemaining)
        // For example, 125 seconds gives expiryMinutes(2, 5), and 3,725 seconds falls to the else
        // branch as expiryHours(1, 2).
        secondsRemaining < 3_600  -> s.expiryMinutes(secondsRemaining / 60, secondsRemaining % 60)
        else                      -> s.expiryHours(
            secondsRemaining / 3_600,
            (secondsRemaining % 3_600) / 60
        )
    }
    // The colour thresholds differ from the text's: under 60 seconds or expired uses error, under
    // 300 seconds uses tertiary, and anything longer uses onSurfaceVariant.
    val expiryColor: Color = when {
        isExpired             -> MaterialTheme.colorScheme.error
        secondsRemaining < 60 -> MaterialTheme.colorScheme.error
        secondsRemaining < 300 -> MaterialTheme.colorScheme.tertiary
        else                  -> MaterialTheme.colorScheme.onSurfaceVariant
    }

    // Dates are compared in the system zone. A creation time on the same local date reads as
    // today, one day earlier reads as yesterday, and anything else gets a full date and time.
    val createdAtLabel = remember(invoice.createdAt) {
        val zone      = ZoneId.systemDefault()
        val created   = invoice.createdAt.atZone(zone).toLocalDate()
        val today     = LocalDate.now(zone)
        val timeStr   = DateTimeFormatter.ofPattern("HH:mm").withZone(zone).format(invoice.createdAt)
        when {
            created == today            -> s.createdToday(timeStr)
            created == today.minusDays(1) -> s.createdYesterday(timeStr)
            else                        -> DateTimeFormatter
                                            .ofPattern("dd MMM yyyy, HH:mm")
                                            .withZone(zone)
                                            .format(invoice.createdAt)
        }
    }

    Card(
        modifier  = Modifier.fillMaxWidth(),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
    ) {
        Column(
            modifier            = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(title, style = MaterialTheme.typography.titleMedium)
            Spacer(Modifier.height(12.dp))

            DetailRow(
                label = s.amount,
                value = if (fiatLabel != null) s.confirmAmountWithFiat(invoice.amountSats, fiatLabel)
                        else s.confirmAmount(invoice.amountSats)
            )

            // A blank memo is skipped entirely rather than shown as an empty row.
            if (invoice.memo.isNotBlank()) {
                Spacer(Modifier.height(4.dp))
                DetailRow(label = s.memo, value = invoice.memo)
            }

            if (!invoice.payee.isNullOrBlank()) {
                Spacer(Modifier.height(4.dp))
                val ambossUrl = "https://amboss.space/node/${invoice.payee}"
                // Without an alias, the payee id is shortened to its first and last 8 characters.
                // An id shorter than 16 characters shows some characters twice.
                val displayName = invoice.nodeAlias ?: run {
                    val id = invoice.payee!!
                    "${id.take(8)}…${id.takeLast(8)}"
                }
                DetailRow(
                    label     = s.destination,
                    value     = displayName,
                    valueColor = MaterialTheme.colorScheme.primary,
                    textDecoration = TextDecoration.Underline,
                    onValueClick = remember(ctx, ambossUrl) { {
                        // Tapping the destination opens the URL built from the payee id through an
                        // ACTION_VIEW intent. The copy button still copies the full id, not the
                        // shortened text.
                        ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(ambossUrl)))
                    } },
                    trailingContent = { CopyIconButton("node_id", invoice.payee!!) }
                )
            }

            Spacer(Modifier.height(4.dp))
            DetailRow(label = s.created, value = createdAtLabel)

            Spacer(Modifier.height(4.dp))
            DetailRow(label = s.expiresIn, value = expiryText, valueColor = expiryColor)

            Spacer(Modifier.height(4.dp))
            // Only the first and last 8 characters of the hash are shown, and the copy button
            // supplies the full value.
            DetailRow(
                label    = s.hash,
                value    = invoice.paymentHash.take(8) + "…" + invoice.paymentHash.takeLast(8),
                trailingContent = { CopyIconButton("payment_hash", invoice.paymentHash) }
            )

            Spacer(Modifier.height(4.dp))
            // The invoice keeps its first 20 and last 6 characters on screen, and the copy button
            // copies the whole string.
            DetailRow(
                label    = s.invoice,
                value    = invoice.bolt11.take(20) + "…" + invoice.bolt11.takeLast(6),
                trailingContent = { CopyIconButton("lightning_invoice", invoice.bolt11) }
            )

            // The warning banner appears only when routeRisk is non-null, and it receives the
            // route hints and their aliases for display.
            invoice.routeRisk?.let { risk ->
                Spacer(Modifier.height(12.dp))
                RouteHintWarningBanner(
                    risk         = risk,
                    allRouteHints    = invoice.allRouteHints,
                    routeHintAliases = invoice.routeHintAliases
                )
            }
        }
    }

    Spacer(Modifier.height(24.dp))

    // Because now updates every second, the button turns disabled within about a second of the
    // invoice expiring, which stops a pay attempt on an expired invoice from this screen.
    Button(
        onClick  = onPay,
        modifier = Modifier.fillMaxWidth(),
        enabled  = !isExpired
    ) {
        PayButtonText(invoice.amountSats, fiatLabel)
    }
    Spacer(Modifier.height(8.dp))
    PayCancelButton(onCancel)
}

@Composable
private fun PayButtonText(amountSats: Long, fiatLabel: String?) {
    val s = LocalAppStrings.current
    Text(
        if (fiatLabel != null) s.payButtonWithFiat(amountSats, fiatLabel)
        else s.payButton(amountSats)
    )
}

@Composable
private fun PayCancelButton(onCancel: () -> Unit) {
    val s = LocalAppStrings.current
    OutlinedButton(onClick = onCancel, modifier = Modifier.fillMaxWidth()) {
        Text(s.cancel)
    }
}

// ── Shared Biometric helper ───────────────────────────────────────────────────

@Composable
private fun rememberBiometricPay(
    activity: FragmentActivity,
    subtitle: String,
    strings: SendStrings,
    vm: WalletViewModel,
    pay: () -> Unit
): () -> Unit = remember(subtitle, pay) {
    {
        // When biometrics can be used, payment runs only from the prompt's onSuccess. An error
        // passes its message to vm.onAuthFailed and no payment is made.
        if (BiometricHelper.canAuthenticate(activity)) {
            BiometricHelper.prompt(
                activity   = activity,
                subtitle   = subtitle,
                onSuccess  = pay,
                onError    = { _, msg -> vm.onAuthFailed(msg.toString(), strings) }
            )
        } else {
            // On a device that cannot authenticate, pressing pay sends the payment without any
            // prompt.
            pay()
        }
    }
}
