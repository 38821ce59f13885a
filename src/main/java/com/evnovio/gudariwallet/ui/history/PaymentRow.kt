/*
 * Renders one payment history entry as a Compose row from a PaymentRecord, the chosen fiat
 * currency and its sats-per-unit rate. The status flags and amount colour come from
 * isPendingStatus, isFailedStatus and paymentAmountColor. The colour tints both the direction icon
 * and the right-hand amount column, so the two always match. The fiat text and the formatted date
 * are cached with remember, and the amount display is handed to AmountWithFiatColumn. The row
 * keeps no state of its own: labels come from LocalAppStrings and badge colours from
 * semanticColors.
 */
package com.evnovio.gudariwallet.ui.history

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDownward
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.evnovio.gudariwallet.LocalAppStrings
import com.evnovio.gudariwallet.api.PaymentRecord
import com.evnovio.gudariwallet.ui.theme.semanticColors
import com.evnovio.gudariwallet.util.formatFiatForSats

/**
 * One history entry: direction icon, memo, the destination node's alias once resolved, date and an
 * optional status badge on the left, with the sat amount and optional fiat value on the right. The
 * whole row is the click target.
 */
@Composable
fun PaymentRow(
    payment: PaymentRecord,
    fiatCurrency: String?,
    fiatSatsPerUnit: Double?,
    onClick: () -> Unit
) {
    val strings = LocalAppStrings.current
    // These two flags are computed once and then drive the badge label, its container colour and
    // its content colour. Each of those checks pending before failed, so a status matching both
    // shows as pending.
    val isPending = isPendingStatus(payment.status)
    val isFailed = isFailedStatus(payment.status)
    val semantic = semanticColors()
    // This single colour is passed to the Icon tint and to AmountWithFiatColumn, keeping the arrow
    // and the amount visually paired.
    val amountColor = paymentAmountColor(payment.status, payment.isOutgoing)
    val icon = if (payment.isOutgoing) Icons.Default.ArrowUpward else Icons.Default.ArrowDownward
    // The fiat line is recomputed only when the amount, the rate or the currency changes.
    val fiatLine = remember(payment.amountSat, fiatSatsPerUnit, fiatCurrency) {
        // A missing rate, a missing currency, or an amount of zero or less yields null, so no fiat
        // line is shown. For example, amountSat 0 gives null even when a rate is known.
        if (fiatSatsPerUnit != null && fiatCurrency != null && payment.amountSat > 0L) {
            formatFiatForSats(payment.amountSat, fiatSatsPerUnit, fiatCurrency)
        } else null
    }

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            imageVector = icon,
            contentDescription = if (payment.isOutgoing) strings.paymentRowSentCD else strings.paymentRowReceivedCD,
            modifier = Modifier.size(20.dp),
            tint = amountColor
        )
        Spacer(Modifier.width(12.dp))
        // weight(1f) lets this column take all the width left after the icon and the amount
        // column. A long memo or alias therefore ellipsizes rather than pushing the amount off
        // screen.
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // A null or blank memo, such as "  ", falls back to the localized no-memo label.
            val memoText = payment.memo?.takeIf { it.isNotBlank() } ?: strings.paymentRowNoMemo
            Text(
                text = memoText,
                style = MaterialTheme.typography.bodyMedium,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            // Set by the enricher on outgoing payments whose payee node has an alias.
            payment.alias?.let { alias ->
                Text(
                    text = alias,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }
            Spacer(Modifier.height(2.dp))
            // The cache key is createdAt when present and time otherwise. formatTimestamp still
            // receives both values to choose from.
            val rawTimestamp = payment.createdAt ?: payment.time
            val formattedDate = remember(rawTimestamp) { formatTimestamp(payment.createdAt, payment.time) }
            Text(
                text = formattedDate,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
            // A null label means a settled payment, which gets no badge at all.
            val badgeLabel = when {
                isPending -> strings.paymentRowPending
                isFailed -> strings.paymentRowFailed
                else -> null
            }
            // These colours are read only inside the badge branch below, so only their pending and
            // failed cases reach the screen.
            val badgeContainer = when {
                isPending -> semantic.warningContainer
                isFailed -> semantic.errorContainer
                else -> semantic.successContainer
            }
            val badgeContent = when {
                isPending -> semantic.onWarningContainer
                isFailed -> semantic.onErrorContainer
                else -> semantic.onSuccessContainer
            }
            // The 4dp spacer sits inside this check, so rows without a badge add no extra height
            // under the date.
            if (badgeLabel != null) {
                Spacer(Modifier.height(4.dp))
                Surface(
                    shape = MaterialTheme.shapes.extraSmall,
                    color = badgeContainer,
                    contentColor = badgeContent
                ) {
                    Text(
                        text = badgeLabel,
                        modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
                        style = MaterialTheme.typography.labelSmall
                    )
                }
            }
        }
        Spacer(Modifier.width(12.dp))
        // The amount column receives the already-resolved colour and fiat text, so it does no
        // status or rate logic of its own.
        AmountWithFiatColumn(
            amountSat = payment.amountSat,
            isOutgoing = payment.isOutgoing,
            amountColor = amountColor,
            fiatLine = fiatLine
        )
    }
}
