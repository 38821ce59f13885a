/*
 * Exercises the local caches on Robolectric's filesystem: the Room-backed payment, LNURL and
 * node-alias repositories, the fiat rate cache over FiatDataStore, and the Lightning address
 * store. To age an entry, a test writes a row through the DAO with a timestamp in the past instead
 * of waiting. forgetDatabase runs before and after every test, so no test sees a database instance
 * another test left open.
 */
package com.evnovio.gudariwallet.data

import android.app.Application
import android.content.Context
import com.evnovio.gudariwallet.api.LnurlScanResponse
import com.evnovio.gudariwallet.api.PaymentRecord
import com.evnovio.gudariwallet.data.db.AppDatabase
import com.evnovio.gudariwallet.data.db.LnurlCacheEntity
import com.evnovio.gudariwallet.data.db.NodeAliasCacheEntity
import com.evnovio.gudariwallet.ui.history.PaymentFilter
import com.evnovio.gudariwallet.ui.history.StatusFilter
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

// A plain Application: these tests need none of the app's start-up.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CacheRepositoriesTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * One day in milliseconds (86 400 000), used to back-date cache rows.
     */
    private val day = 24 * 60 * 60 * 1000L

    @Before
    @After
    fun forgetDatabase() {
        // getInstance keeps one database per process; each test starts from an empty file.
        val field = AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }
        (field.get(null) as AppDatabase?)?.close()
        // Closing first releases the old database; clearing the field then makes the next
        // getInstance build a new one.
        field.set(null, null)
    }

    /**
     * The hash is derived from the id, the fee is zero, and pending is true only for status
     * "pending".
     */
    private fun payment(id: String, amountMsat: Long, status: String, time: String, memo: String) = PaymentRecord(
        paymentHash = "hash-$id", checkingId = id, amountMsat = amountMsat, feeMsat = 0, memo = memo,
        time = time, status = status, bolt11 = null, pending = status == "pending", preimage = null, extra = null,
    )

    @Test
    fun paymentQueryFiltersByTextStatusAmountAndCreatedAtSeconds() = runBlocking {
        val cache = PaymentCacheRepository(context)
        cache.mergePayments(
            listOf(
                payment("a", -21_000, "success", "1700000000", "Coffee"),
                payment("b", 500_000, "pending", "1700000100", "rent"),
                payment("c", 7_000, "failed", "2023-11-15T00:00:00+00:00", "coffee beans"),
            )
        )

        // The match ignores case, so "Coffee" and "coffee beans" are both found. The newest comes
        // first: c's ISO time, 2023-11-15T00:00:00+00:00, is 1 700 006 400 s, later than a's 1 700
        // 000 000 s.
        assertEquals(listOf("c", "a"), cache.queryAll("COFFEE", PaymentFilter()).map { it.checkingId })
        // COMPLETED keeps only status success, which drops the pending b and the failed c.
        assertEquals(listOf("a"), cache.queryAll("", PaymentFilter(statuses = setOf(StatusFilter.COMPLETED))).map { it.checkingId })
        // a is -21 000 msat, or 21 sats out, and c is 7 000 msat, or 7 sats; both pass a 21-sat
        // maximum, while b, at 500 sats, does not.
        assertEquals(listOf("c", "a"), cache.queryAll("", PaymentFilter(maxAmountSat = 21)).map { it.checkingId })
        // Only b's 1 700 000 100 lies within 1 700 000 050 to 1 700 000 200, which shows the
        // bounds compare against seconds and not milliseconds.
        assertEquals(
            listOf("b"),
            cache.queryAll("", PaymentFilter(minCreatedAt = 1_700_000_050, maxCreatedAt = 1_700_000_200)).map { it.checkingId },
        )
        // A cached record with status success reads back as paid in its detail.
        assertEquals(true, cache.getDetailFromDb("a")?.paid)
        assertEquals(3, cache.countCached())
    }

    @Test
    fun lnurlCacheServesFreshEntriesOnlyAndNeverDisposableOnes() = runBlocking {
        val cache = LnurlCacheRepository(context)
        val pay = LnurlScanResponse(tag = "payRequest", callback = "https://x.test/cb", minSendable = 1000)
        cache.put("fresh", pay)
        cache.put("once", pay.copy(disposable = true))
        // Written eight days ago, past the seven-day lifetime.
        AppDatabase.getInstance(context).lnurlCacheDao()
            .insert(LnurlCacheEntity("old", "{\"tag\":\"payRequest\"}", System.currentTimeMillis() - 8 * day))

        // A second repository instance still finds the fresh entry, so the entry was read from the
        // database and not from the first object's memory.
        assertEquals("https://x.test/cb", LnurlCacheRepository(context).get("fresh")?.callback)
        // A disposable response is not served, even straight after its put.
        assertNull(cache.get("once"))
        assertNull(cache.get("old"))
        // Reading an expired key also deletes its row.
        assertNull(AppDatabase.getInstance(context).lnurlCacheDao().getByKey("old"))
    }

    @Test
    fun nodeAliasIsFreshForAnHourAndLoadedForThreeWeeks() = runBlocking {
        val cache = NodeAliasCacheRepository(context)
        val dao = AppDatabase.getInstance(context).nodeAliasCacheDao()
        cache.put("02aa", "fresh-node")
        dao.insert(NodeAliasCacheEntity("02bb", "day-old-node", System.currentTimeMillis() - day))
        dao.insert(NodeAliasCacheEntity("02cc", "month-old-node", System.currentTimeMillis() - 30 * day))

        assertEquals("fresh-node", cache.get("02aa"))
        // A one-day-old alias is past get's one-hour freshness window, yet loadAll still returns
        // it. The 30-day row is outside loadAll's three-week window, but it stays in the table.
        assertNull(cache.get("02bb"))
        assertEquals(mapOf("02aa" to "fresh-node", "02bb" to "day-old-node"), cache.loadAll())
        assertNotNull(dao.getByPubkey("02cc"))
    }

    @Test
    fun fiatRateIsServedFromMemoryWhileFreshThenFromDisk() = runBlocking {
        val store = FiatDataStore(context)
        val cache = FiatRateCache(store)
        cache.putRate("EUR", 95_000.0)
        assertEquals(95_000.0, cache.getRate("EUR", ttlMs = 60_000)!!, 0.0)
        assertEquals(95_000.0, cache.getCurrentRate()!!, 0.0)

        // A new cache (a new session) has nothing in memory but the persisted, possibly stale, rate.
        val later = FiatRateCache(store)
        // getCurrentRate reads only memory, so a new cache returns null even though a rate is
        // stored.
        assertNull(later.getCurrentRate())
        // Even with ttlMs 0, the persisted EUR rate comes back, so a stale rate is still served
        // from disk.
        assertEquals(95_000.0, later.getRate("EUR", ttlMs = 0)!!, 0.0)
        // Only the currency that was put has a stored rate; USD has none.
        assertNull(later.getRate("USD", ttlMs = 60_000))
    }

    @Test
    fun lightningAddressIsStaleUntilSaved() = runBlocking {
        val store = LightningAddressStore(context)
        // A store with no saved address reports stale, and saving an address marks it fresh.
        assertEquals(true, store.isCacheStale())
        store.setLightningAddress("alice@x.test")
        assertEquals(false, store.isCacheStale())
    }
}
