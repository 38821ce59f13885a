/*
 * Declares Room access to payment_records: replacing inserts keyed by checkingId, page and full
 * reads ordered by the time text, a filtered search ordered by createdAt then time, a count,
 * clearing the table, setting pubkey and alias by payment hash, and reading the newest savedAt.
 */
package com.evnovio.gudariwallet.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface PaymentDao {

    /**
     * A record whose checkingId is already stored overwrites that row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(payment: PaymentRecordEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(payments: List<PaymentRecordEntity>)

    /**
     * Ordered by the time text, newest first, the same ordering as getAll, so pages line up.
     */
    @Query("SELECT * FROM payment_records ORDER BY time DESC LIMIT :limit OFFSET :offset")
    suspend fun getPage(limit: Int, offset: Int): List<PaymentRecordEntity>

    /**
     * A null searchQuery or statusPattern, or a null bound, switches that filter off. searchQuery
     * is matched case-insensitively as a substring; statusPattern is a comma-separated list of
     * statuses; amounts compare against ABS(amountMsat); createdAt bounds are Unix seconds.
     */
    @Query("""
        SELECT * FROM payment_records
        WHERE
            (:searchQuery IS NULL OR (
                lower(memo)        LIKE '%' || lower(:searchQuery) || '%' OR
                lower(paymentHash) LIKE '%' || lower(:searchQuery) || '%' OR
                lower(bolt11)      LIKE '%' || lower(:searchQuery) || '%' OR
                lower(preimage)    LIKE '%' || lower(:searchQuery) || '%' OR
                lower(pubkey)      LIKE '%' || lower(:searchQuery) || '%' OR
                lower(alias)       LIKE '%' || lower(:searchQuery) || '%'
            ))
        AND (:statusPattern IS NULL OR
                ',' || :statusPattern || ',' LIKE '%,' || lower(status) || ',%')
        AND (:minAmountMsat IS NULL OR ABS(amountMsat) >= :minAmountMsat)
        AND (:maxAmountMsat IS NULL OR ABS(amountMsat) <= :maxAmountMsat)
        AND (:minCreatedAt  IS NULL OR createdAt >= :minCreatedAt)
        AND (:maxCreatedAt  IS NULL OR createdAt <= :maxCreatedAt)
        ORDER BY createdAt DESC, time DESC
    """)
    /**
     * The status filter wraps both sides in commas: the pattern success,pending becomes
     * ,success,pending, and the status Pending becomes %,pending,%, which matches. The commas also
     * stop a status such as pend from matching inside pending. Only status is lowered, so pattern
     * entries must be lowercase. An amountMsat of -5000 passes a minimum of 1000 because ABS gives
     * 5000.
     */
    suspend fun queryAll(
        searchQuery: String?,
        statusPattern: String?,
        minAmountMsat: Long?,
        maxAmountMsat: Long?,
        minCreatedAt: Long?,
        maxCreatedAt: Long?
    ): List<PaymentRecordEntity>

    @Query("SELECT * FROM payment_records WHERE checkingId = :checkingId LIMIT 1")
    suspend fun getByCheckingId(checkingId: String): PaymentRecordEntity?

    @Query("SELECT * FROM payment_records ORDER BY time DESC")
    suspend fun getAll(): List<PaymentRecordEntity>

    @Query("SELECT COUNT(*) FROM payment_records")
    suspend fun count(): Int

    @Query("DELETE FROM payment_records")
    suspend fun deleteAll()

    /**
     * Updates every row that shares the paymentHash, which may be more than one checkingId; a null
     * pubkey or alias writes NULL.
     */
    @Query("UPDATE payment_records SET pubkey = :pubkey, alias = :alias WHERE paymentHash = :paymentHash")
    suspend fun updatePubkeyAlias(paymentHash: String, pubkey: String?, alias: String?)

    /**
     * Returns null when the table is empty.
     */
    @Query("SELECT savedAt FROM payment_records ORDER BY savedAt DESC LIMIT 1")
    suspend fun getLatestSavedAt(): Long?
}
