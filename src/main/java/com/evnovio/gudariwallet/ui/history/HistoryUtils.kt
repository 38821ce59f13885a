/*
 * Formats epoch seconds as local-zone text and sorts payment status strings into pending or failed
 * groups, and that grouping then picks the colour of an amount.
 */
package com.evnovio.gudariwallet.ui.history

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.evnovio.gudariwallet.ui.theme.semanticColors
import java.time.Instant
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter

fun formatTimestamp(createdAt: Long?, rawTime: String): String {
    val fmt = DateTimeFormatter.ofPattern("dd MMM yyyy, HH:mm").withZone(ZoneId.systemDefault())
    return when {
        // A createdAt at or below one billion falls through to rawTime, which is tried first as
        // epoch seconds and then as an ISO offset date-time; if both fail, rawTime is returned
        // unchanged.
        createdAt != null && createdAt > 1_000_000_000L -> fmt.format(Instant.ofEpochSecond(createdAt))
        else -> runCatching { fmt.format(Instant.ofEpochSecond(rawTime.toLong())) }
            .recoverCatching { fmt.format(OffsetDateTime.parse(rawTime)) }
            .getOrDefault(rawTime)
    }
}

/**
 * Matching is case-insensitive, so "PENDING" counts.
 */
fun isPendingStatus(status: String): Boolean =
    status.lowercase() in setOf("pending", "in_flight", "inflight")

fun isFailedStatus(status: String): Boolean =
    status.lowercase() in setOf("failed", "error", "expired")

@Composable
fun paymentAmountColor(status: String, isOutgoing: Boolean): Color {
    val semantic = semanticColors()
    return when {
        // Pending and failed amounts get the same muted colour, and any other incoming amount gets
        // the success colour.
        isPendingStatus(status) -> MaterialTheme.colorScheme.onSurfaceVariant
        isFailedStatus(status) -> MaterialTheme.colorScheme.onSurfaceVariant
        isOutgoing -> MaterialTheme.colorScheme.onSurface
        else -> semantic.success
    }
}

fun formatEpochShort(epoch: Long): String {
    val fmt = DateTimeFormatter.ofPattern("dd MMM").withZone(ZoneId.systemDefault())
    return fmt.format(Instant.ofEpochSecond(epoch))
}
