/*
 * Maps payment records between the API model and the database entity in both directions. On save,
 * the time string is also parsed into epoch seconds for createdAt, and extra is stored as Gson
 * JSON. On load, that JSON is turned back into a PaymentExtra.
 */
package com.evnovio.gudariwallet.data.db

import com.evnovio.gudariwallet.api.GsonProvider
import com.evnovio.gudariwallet.api.PaymentExtra
import com.evnovio.gudariwallet.api.PaymentRecord
import java.time.OffsetDateTime
import timber.log.Timber

// Accepts either epoch seconds or an ISO-8601 offset timestamp.
private fun parseCreatedAt(time: String): Long? {
    // Numeric strings are read directly, so "1700000000" gives 1700000000, and only other text
    // reaches the offset parser.
    val result = time.toLongOrNull()
        ?: runCatching { OffsetDateTime.parse(time).toEpochSecond() }.getOrNull()
    // A failed parse is only logged, so mapping still succeeds with a null createdAt.
    if (result == null) {
        Timber.w("parseCreatedAt: could not parse time string \"$time\" — createdAt will be null")
    }
    return result
}
private const val TAG = "PaymentMappers"

/**
 * savedAt comes from the caller rather than from the record.
 */
fun PaymentRecord.toEntity(savedAt: Long): PaymentRecordEntity = PaymentRecordEntity(
    checkingId = checkingId,
    paymentHash = paymentHash,
    amountMsat = amountMsat,
    feeMsat = feeMsat,
    memo = memo,
    time = time,
    createdAt = parseCreatedAt(time),
    status = status,
    bolt11 = bolt11,
    pending = pending,
    preimage = preimage,
    extra = extra?.let { GsonProvider.gson.toJson(it) },
    savedAt = savedAt,
    pubkey = pubkey,
    alias = alias
)

/**
 * savedAt is not carried back, and createdAt is read from the entity instead of being parsed
 * again.
 */
fun PaymentRecordEntity.toDomain(): PaymentRecord = PaymentRecord(
    checkingId = checkingId,
    paymentHash = paymentHash,
    amountMsat = amountMsat,
    feeMsat = feeMsat,
    memo = memo,
    time = time,
    status = status,
    bolt11 = bolt11,
    pending = pending,
    preimage = preimage,
    extra = extra?.let { GsonProvider.gson.fromJson(it, PaymentExtra::class.java) },
    createdAt = createdAt,
    pubkey = pubkey,
    alias = alias
)
