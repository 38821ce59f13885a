package com.evnovio.gudariwallet.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface PaymentDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(payment: PaymentRecordEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(payments: List<PaymentRecordEntity>)

    /**
     * Rows without createdAt fall back to time parsed as Unix seconds, times 1000 to match
     * createdAt's milliseconds. For example, a time one second later sorts 1000 higher. If time
     * cannot be parsed the key is NULL, and those rows sort last in DESC order.
     */
    @Query("SELECT * FROM payments ORDER BY COALESCE(createdAt, CAST(strftime('%s', time) AS INTEGER) * 1000) DESC LIMIT :limit OFFSET :offset")
    suspend fun getPage(limit: Int, offset: Int): List<PaymentRecordEntity>

    /**
     * An empty searchQuery or statusPattern, or a null bound, switches that filter off. The caller
     * must supply wildcards and backslash-escape % and _ in searchQuery.
     */
    @Query("""
        SELECT * FROM payments
        WHERE (:searchQuery = ''
               OR pubkey LIKE :searchQuery ESCAPE '\'
               OR alias LIKE :searchQuery ESCAPE '\'
               OR memo LIKE :searchQuery ESCAPE '\')
          AND (:statusPattern = '' OR status LIKE :statusPattern)
          AND (:minAmountMsat IS NULL OR amountMsat >= :minAmountMsat)
          AND (:maxAmountMsat IS NULL OR amountMsat <= :maxAmountMsat)
          AND (:minCreatedAt IS NULL OR COALESCE(createdAt, CAST(strftime('%s', time) AS INTEGER) * 1000) >= :minCreatedAt)
          AND (:maxCreatedAt IS NULL OR COALESCE(createdAt, CAST(strftime('%s', time) AS INTEGER) * 1000) <= :maxCreatedAt)
        ORDER BY COALESCE(createdAt, CAST(strftime('%s', time) AS INTEGER) * 1000) DESC
    """)
    suspend fun queryAll(
        searchQuery: String,
        statusPattern: String,
        minAmountMsat: Long?,
        maxAmountMsat: Long?,
        minCreatedAt: Long?,
        maxCreatedAt: Long?
    ): List<PaymentRecordEntity>

    @Query("SELECT * FROM payments WHERE checkingId = :checkingId LIMIT 1")
    suspend fun getByCheckingId(checkingId: String): PaymentRecordEntity?

    @Query("SELECT * FROM payments ORDER BY createdAt DESC")
    suspend fun getAll(): List<PaymentRecordEntity>

    @Query("SELECT COUNT(*) FROM payments")
    suspend fun count(): Int

    @Query("DELETE FROM payments")
    suspend fun deleteAll()

    /**
     * This updates every row with this paymentHash, not just one checkingId. Passing null clears
     * the field.
     */
    @Query("UPDATE payments SET pubkey = :pubkey, alias = :alias WHERE paymentHash = :paymentHash")
    suspend fun updatePubkeyAlias(paymentHash: String, pubkey: String?, alias: String?)

    /**
     * Returns null when the table is empty.
     */
    @Query("SELECT MAX(savedAt) FROM payments")
    suspend fun getLatestSavedAt(): Long?
}
