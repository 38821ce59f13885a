/*
 * Compose pieces for showing a transaction's details: a signed sats amount with an optional fiat
 * line, a status chip, a titled card section and a label/value row. None of them holds state; each
 * draws only from its arguments, the Material theme, semanticColors() and LocalAppStrings.
 * DetailSection's content lambda runs inside the card's padded Column, so anything passed to it,
 * such as DetailRow calls, stacks below the title.
 */
package com.evnovio.gudariwallet.ui.history

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.evnovio.gudariwallet.LocalAppStrings
import com.evnovio.gudariwallet.ui.theme.semanticColors

/**
 * Shared amount display: a sign-prefixed sats line plus an optional fiat
 * conversion line beneath it.
 */
@Composable
fun AmountWithFiatColumn(
    amountSat: Long,
    isOutgoing: Boolean,
    amountColor: Color,
    fiatLine: String?,
    style: TextStyle = MaterialTheme.typography.bodyMedium,
    horizontalAlignment: Alignment.Horizontal = Alignment.End,
) {
    // The sign comes only from isOutgoing and amountSat is printed as given, so 1500 with
    // isOutgoing true renders "−1500 sats". The outgoing mark is the Unicode minus sign, not an
    // ASCII hyphen, which gives it the same width as the plus sign in the monospace font.
    val prefix = if (isOutgoing) "−" else "+"
    Column(horizontalAlignment = horizontalAlignment) {
        Text(
            "$prefix$amountSat sats",
            style = style.copy(fontFamily = FontFamily.Monospace),
            color = amountColor,
        )
        if (fiatLine != null) {
            // A centered layout gets a 4.dp gap under the sats line and any other alignment gets
            // 1.dp. No spacer or second line appears when fiatLine is null.
            Spacer(Modifier.height(if (horizontalAlignment == Alignment.CenterHorizontally) 4.dp else 1.dp))
            Text(
                fiatLine,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.75f),
            )
        }
    }
}

/**
 * Holds the container color, content color and label that StatusChip's when picks in a single
 * branch.
 */
private data class ChipStyle(
    val containerColor: Color,
    val contentColor: Color,
    val label: String,
)

/**
 * lowercase() is locale-invariant in Kotlin, so matching is case-insensitive: "PAID" and
 * "In_Flight" hit the success and pending branches. Any other string, including an empty one,
 * falls to the neutral surfaceVariant style with the unknown label.
 */
@Composable
fun StatusChip(status: String) {
    val semantic = semanticColors()
    val strings = LocalAppStrings.current
    val style = when (status.lowercase()) {
        "success", "complete", "paid" -> ChipStyle(
            semantic.successContainer, semantic.onSuccessContainer, strings.statusSuccess,
        )
        "pending", "in_flight", "inflight" -> ChipStyle(
            semantic.warningContainer, semantic.onWarningContainer, strings.statusPending,
        )
        "failed", "error", "expired" -> ChipStyle(
            semantic.errorContainer, semantic.onErrorContainer, strings.statusFailed,
        )
        else -> ChipStyle(
            MaterialTheme.colorScheme.surfaceVariant,
            MaterialTheme.colorScheme.onSurfaceVariant,
            strings.statusUnknown,
        )
    }

    /**
     * The label Text sets no color, so it takes style.contentColor from this Surface.
     */
    Surface(
        shape = MaterialTheme.shapes.small,
        color = style.containerColor,
        contentColor = style.contentColor,
    ) {
        Text(
            text = style.label,
            style = MaterialTheme.typography.labelSmall,
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
        )
    }
}

/**
 * Titled card section for grouping related transaction detail fields.
 */
@Composable
fun DetailSection(
    title: String,
    content: @Composable ColumnScope.() -> Unit,
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
    ) {
        Column(Modifier.padding(16.dp)) {
            Text(
                text = title,
                style = MaterialTheme.typography.titleSmall,
                color = MaterialTheme.colorScheme.primary,
            )
            Spacer(Modifier.height(12.dp))
            // Content is laid out in ColumnScope, 12.dp below the title and inside the same 16.dp
            // padding.
            content()
        }
    }
}

/**
 * The label gets 35% and the value side 65% of the width left after the 8.dp spacer. The whole row
 * is clickable only when copyable is true and onCopy is non-null. If copyable is true with a null
 * onCopy, the icon still shows but tapping does nothing.
 */
@Composable
fun DetailRow(
    label: String,
    value: String,
    monospace: Boolean = false,
    copyable: Boolean = false,
    onCopy: (() -> Unit)? = null,
    maxLines: Int = Int.MAX_VALUE,
    valueColor: Color = Color.Unspecified,
    textDecoration: TextDecoration? = null,
    onValueClick: (() -> Unit)? = null,
    trailingContent: (@Composable () -> Unit)? = null,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .then(if (copyable && onCopy != null) Modifier.clickable(onClick = onCopy) else Modifier)
            .padding(vertical = 6.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top,
    ) {
        Text(
            text = label,
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.weight(0.35f),
        )
        Spacer(Modifier.width(8.dp))
        Row(
            modifier = Modifier.weight(0.65f),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            val textStyle = if (monospace) {
                MaterialTheme.typography.bodySmall.copy(
                    fontFamily = FontFamily.Monospace,
                    textDecoration = textDecoration,
                )
            } else {
                MaterialTheme.typography.bodySmall.copy(textDecoration = textDecoration)
            }
            // weight(1f, fill = false) lets a short value take only its own width, so the copy
            // icon and trailing content sit right after it. A long value takes the remaining space
            // and ellipsizes after maxLines. onValueClick gives the value its own click target
            // inside the row's copy click.
            Text(
                text = value,
                style = textStyle,
                color = valueColor,
                overflow = TextOverflow.Ellipsis,
                maxLines = maxLines,
                modifier = Modifier
                    .weight(1f, fill = false)
                    .then(if (onValueClick != null) Modifier.clickable(onClick = onValueClick) else Modifier),
            )
            if (copyable) {
                Spacer(Modifier.width(4.dp))
                // The icon has no click handler of its own, so copying works only through the
                // row's clickable.
                Icon(
                    imageVector = Icons.Default.ContentCopy,
                    contentDescription = "Copy $label",
                    modifier = Modifier.size(14.dp),
                    tint = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // Trailing content is drawn last in the value row, after the copy icon when there is
            // one.
            trailingContent?.invoke()
        }
    }
}
