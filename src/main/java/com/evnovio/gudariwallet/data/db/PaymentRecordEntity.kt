package com.evnovio.gudariwallet.data.db

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * These indexes cover the status, createdAt and amountMsat filters in PaymentDao.
 */
@Entity(
    tableName = "payment_records",
    indices = [
        Index(value = ["status"]),
        Index(value = ["createdAt"]),
        Index(value = ["amountMsat"]),
        Index(value = ["status", "createdAt"])
    ]
)
/**
 * checkingId is the key, so a REPLACE insert overwrites any payment that has the same checkingId.
 */
data class PaymentRecordEntity(
    @PrimaryKey
    val checkingId: String,
    val paymentHash: String,
    val amountMsat: Long,
    val feeMsat: Long,
    val memo: String?,
    val time: String,
    val createdAt: Long? = null,   // Unix timestamp en segundos
    val status: String,
    val bolt11: String?,
    val pending: Boolean,
    val preimage: String?,
    val extra: String?,            // PaymentExtra serializado como JSON (nullable)
    val savedAt: Long,
    val pubkey: String? = null,    // clave pública del nodo destino
    val alias: String? = null
)
