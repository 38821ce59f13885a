package com.evnovio.gudariwallet.data

import android.content.Context
import com.evnovio.gudariwallet.api.PaymentDetailResponse
import com.evnovio.gudariwallet.api.PaymentRecord
import com.evnovio.gudariwallet.data.db.AppDatabase
import com.evnovio.gudariwallet.data.db.toDomain
import com.evnovio.gudariwallet.data.db.toEntity
import com.evnovio.gudariwallet.ui.history.PaymentFilter
import com.evnovio.gudariwallet.ui.history.StatusFilter
import com.evnovio.gudariwallet.util.WalletConstants
import timber.log.Timber

/**
 * File-private, so only declarations in this file can use it.
 */
private const val TAG = "PaymentCacheRepository"

/**
 * Thin repository wrapper around Room for payment caching, plus an
 * in-memory cache of payment detail responses.
 */
class PaymentCacheRepository(context: Context) {

    private val dao = AppDatabase.getInstance(context).paymentDao()

    // In-memory detail cache (checkingId → response). Not persisted.
    private val detailCache = mutableMapOf<String, PaymentDetailResponse>()

    // ── List ──────────────────────────────────────────────────────────────────

    /**
     * Returns the cached payment list from Room, or an empty list if nothing is
     * stored or the newest row is older than five minutes.
     * Does NOT call the server.
     */
    suspend fun loadCachedPayments(): List<PaymentRecord> {
        val latestSavedAt = dao.getLatestSavedAt()
        if (latestSavedAt == null) {
            Timber.d("PAYMENTS [CACHE MISS] no rows in db")
            return emptyList()
        }
        // A savedAt later than the current clock gives a negative age, which still counts as
        // fresh.
        val ageMs = System.currentTimeMillis() - latestSavedAt
        // PAYMENTS_CACHE_TTL_MS is five minutes. Age comes from the newest row only, so one recent
        // merge or upsert keeps the whole table fresh, older rows included.
        if (ageMs > WalletConstants.PAYMENTS_CACHE_TTL_MS) {
            Timber.d("PAYMENTS [CACHE STALE] age %ds — ignoring persisted list", ageMs / 1000)
            return emptyList()
        }
        val payments = dao.getAll().map { it.toDomain() }
        Timber.d("PAYMENTS [CACHE HIT ] loaded %d payments (age %ds)", payments.size, ageMs / 1000)
        return payments
    }

    /**
     * Loads a specific page from Room for [offset] and [limit].
     * Returns an empty list if Room has no rows at that offset.
     */
    suspend fun loadCachedPage(offset: Int, limit: Int): List<PaymentRecord> {
        // An offset past the stored rows returns an empty list, not an error.
        val rows = dao.getPage(limit = limit, offset = offset).map { it.toDomain() }
        if (rows.isNotEmpty()) {
            Timber.d("PAYMENTS [CACHE HIT ] offset=%d got %d rows from Room", offset, rows.size)
        } else {
            Timber.d("PAYMENTS [CACHE MISS] offset=%d — no rows in Room", offset)
        }
        return rows
    }

    /** Returns the total number of payments stored locally. */
    suspend fun countCached(): Int = dao.count()

    /**
     * Merges a new page into the cache without clearing existing data.
     * Failures are logged, not thrown.
     */
    suspend fun mergePayments(payments: List<PaymentRecord>) {
        // An empty page writes nothing, so the stored savedAt values stay unchanged.
        if (payments.isEmpty()) return
        // Every row in one merge shares this savedAt, the value loadCachedPayments reads to judge
        // staleness.
        val now = System.currentTimeMillis()
        try {
            dao.insertAll(payments.map { it.toEntity(now) })
            val total = dao.count()
            Timber.d("PAYMENTS [MERGE    ] upserted %d payments (total: %d)", payments.size, total)
        } catch (e: Throwable) {
            Timber.w("PAYMENTS [MERGE ERR] %s", e.message)
        }
    }

    /**
     * Persists the list to Room, replacing all existing rows.
     * Failures are logged, not thrown.
     */
    suspend fun savePayments(payments: List<PaymentRecord>) {
        val now = System.currentTimeMillis()
        try {
            // Deleting first drops rows absent from payments. An empty list leaves the table
            // empty.
            dao.deleteAll()
            dao.insertAll(payments.map { it.toEntity(now) })
            Timber.d("PAYMENTS [PERSIST  ] saved ${payments.size} payments")
        } catch (e: Throwable) {
            Timber.w("PAYMENTS [PERSIST  ] write failed: ${e.message}")
        }
    }

    // ── Query ─────────────────────────────────────────────────────────────────

    /**
     * Queries the local database with filters and text query.
     *
     * @param query Text search query; blank means no text filter
     * @param filter Advanced filter criteria
     * @return List of matching payment records
     */
    suspend fun queryAll(query: String, filter: PaymentFilter): List<PaymentRecord> {
        // A blank or whitespace-only query becomes null, which the DAO receives as no text filter.
        val normalizedQuery = query.trim().takeIf { it.isNotBlank() }

        // Build status pattern from filter
        val statusPattern = if (filter.statuses.isEmpty()) {
            null
        } else {
            // Each filter expands to every raw status spelling it covers, joined by commas, e.g.
            // {COMPLETED, FAILED} gives "success,complete,paid,failed,error,expired". No selected
            // statuses gives null.
            filter.statuses.flatMap { status ->
                when (status) {
                    StatusFilter.COMPLETED -> listOf("success", "complete", "paid")
                    StatusFilter.PENDING -> listOf("pending", "in_flight", "inflight")
                    StatusFilter.FAILED -> listOf("failed", "error", "expired")
                }
            }.joinToString(",")
        }

        // Convert amount filters (sats to msat)
        val minAmountMsat = filter.minAmountSat?.let { it * WalletConstants.MSAT_PER_SAT }
        // The DAO compares amounts in msat, so 21 sat becomes 21_000. A null bound leaves that
        // side of the range open.
        val maxAmountMsat = filter.maxAmountSat?.let { it * WalletConstants.MSAT_PER_SAT }

        val results = dao.queryAll(
            searchQuery = normalizedQuery,
            statusPattern = statusPattern,
            minAmountMsat = minAmountMsat,
            maxAmountMsat = maxAmountMsat,
            minCreatedAt = filter.minCreatedAt,
            maxCreatedAt = filter.maxCreatedAt
        ).map { it.toDomain() }

        Timber.d("%snull",
            "PAYMENTS [QUERY    ] q=$normalizedQuery status=$statusPattern amt=${filter.minAmountSat}–${filter.maxAmountSat} ")

        return results
    }

    // ── Detail cache ──────────────────────────────────────────────────────────

    /**
     * Returns a cached payment detail response for [checkingId], or null if not cached.
     */
    fun getCachedDetail(checkingId: String): PaymentDetailResponse? =
        detailCache[checkingId].also {
            if (it != null) Timber.d("PAYMENTS [DETAIL HIT] $checkingId")
        }

    /** Stores a detail response in memory. */
    fun saveDetail(checkingId: String, detail: PaymentDetailResponse) {
        detailCache[checkingId] = detail
        Timber.d("PAYMENTS [DETAIL SET] $checkingId")
    }

    // ── Individual payment upsert ─────────────────────────────────────────────

    /**
     * Inserts or replaces a single payment record in Room.
     */
    suspend fun upsertPayment(payment: PaymentRecord) {
        val now = System.currentTimeMillis()
        // Unlike mergePayments, exceptions from this write propagate to the caller.
        dao.insert(payment.toEntity(now))
        Timber.d("PAYMENTS [UPSERT   ] ${payment.checkingId}")
    }

    /**
     * Looks up [checkingId] in the Room database and returns a [PaymentDetailResponse]
     * built entirely from local data, or null if the record is not cached.
     */
    suspend fun getDetailFromDb(checkingId: String): PaymentDetailResponse? {
        val entity = dao.getByCheckingId(checkingId) ?: return null
        Timber.d("PAYMENTS [DETAIL DB ] $checkingId — found in Room")
        // The response is built from the stored row alone. Success is true only for the exact
        // status "success".
        return PaymentDetailResponse(
            paid = entity.status == "success",
            details = entity.toDomain(),
        )
    }

    /**
     * Returns true if [checkingId] already exists in Room.
     */
    suspend fun containsPayment(checkingId: String): Boolean {
        return dao.getByCheckingId(checkingId) != null
    }

    /**
     * Updates the pubkey and alias stored in Room for the payment with [paymentHash].
     */
    suspend fun updatePubkeyAlias(paymentHash: String, pubkey: String, alias: String?) {
        dao.updatePubkeyAlias(paymentHash = paymentHash, pubkey = pubkey, alias = alias)
    }

    /** Clears both the list and detail caches. */
    suspend fun clearAll() {
        // The in-memory details are cleared together with Room, so a detail cached before the wipe
        // is not served afterwards.
        detailCache.clear()
        dao.deleteAll()
        Timber.d("PAYMENTS [CLEARED   ] cache wiped")
    }
}
