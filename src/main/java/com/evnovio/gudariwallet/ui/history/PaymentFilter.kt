package com.evnovio.gudariwallet.ui.history

import com.evnovio.gudariwallet.api.PaymentRecord
import java.time.DayOfWeek
import java.time.ZonedDateTime
import java.time.temporal.ChronoUnit

/** Filter criteria for the payment history list. */
data class PaymentFilter(
    val searchQuery: String = "",
    val direction: DirectionFilter = DirectionFilter.ALL,
    val statuses: Set<StatusFilter> = emptySet(),
    val types: Set<String> = emptySet(),
    val minAmountSat: Long? = null,
    val maxAmountSat: Long? = null,
    val minCreatedAt: Long? = null,
    val maxCreatedAt: Long? = null,
    val datePreset: DatePreset? = null
)

/** Returns true when at least one non-default filter is active. */
val PaymentFilter.isActive: Boolean get() =
    direction != DirectionFilter.ALL ||
    statuses.isNotEmpty() ||
    types.isNotEmpty() ||
    minAmountSat != null || maxAmountSat != null ||
    minCreatedAt != null || maxCreatedAt != null
    // Note: searchQuery is excluded

/**
 * Returns true when any active filter requires a storage query
 * (as opposed to in-memory post-filtering).
 */
fun PaymentFilter.needsRoomQuery(): Boolean =
    searchQuery.isNotBlank() ||
    statuses.isNotEmpty() ||
    minAmountSat != null || maxAmountSat != null ||
    minCreatedAt != null || maxCreatedAt != null

/**
 * Converts a [DatePreset] to a (minEpochSeconds, maxEpochSeconds) pair.
 * max is always "now".
 */
fun DatePreset.toEpochSecondRange(): Pair<Long, Long> {
    val now = ZonedDateTime.now()
    val start = when (this) {
        // with(DayOfWeek.MONDAY) stays in the current ISO week, so on a Sunday it moves back six
        // days. Truncation then gives local midnight.
        DatePreset.THIS_WEEK  -> now.with(DayOfWeek.MONDAY).truncatedTo(ChronoUnit.DAYS)
        DatePreset.THIS_MONTH -> now.withDayOfMonth(1).truncatedTo(ChronoUnit.DAYS)
        DatePreset.THIS_YEAR  -> now.withDayOfYear(1).truncatedTo(ChronoUnit.DAYS)
    }
    return start.toEpochSecond() to now.toEpochSecond()
}

/**
 * Applies in-memory filters (direction, type) to a list of [PaymentRecord]s.
 *
 * Deduplicates by paymentHash first, keeping the first occurrence.
 */
fun List<PaymentRecord>.applyInMemoryFilters(f: PaymentFilter): List<PaymentRecord> {
    // Deduplication runs before filtering, so a hash whose first record fails a filter is dropped
    // even if a later duplicate would pass.
    val deduped = this.distinctBy { it.paymentHash }

    val byDirection = when (f.direction) {
        DirectionFilter.ALL      -> deduped
        DirectionFilter.OUTGOING -> deduped.filter { it.isOutgoing }
        DirectionFilter.INCOMING -> deduped.filter { !it.isOutgoing }
    }

    return if (f.types.isNotEmpty()) {
        // A record with no extra yields a null tag, which matches no selected type.
        byDirection.filter { it.extra?.tag in f.types }
    } else {
        byDirection
    }
}
