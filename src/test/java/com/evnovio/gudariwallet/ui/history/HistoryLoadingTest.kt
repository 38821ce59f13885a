/*
 * Tests PaymentSyncManager and PaymentDetailDelegate directly, inside runBlocking.
 * WalletRepository is a dynamic proxy that throws on any call, and each test delegates to it while
 * overriding only the methods it needs. The database singleton is closed and cleared before and
 * after each test. settle joins the runBlocking job's active children until none are left, so the
 * coroutines the loaders launch finish before the asserts. The asked/release pair lets a test hold
 * a later page request: asked is completed when the request arrives, and the request then waits on
 * release.
 */
package com.evnovio.gudariwallet.ui.history

import android.app.Application
import com.evnovio.gudariwallet.api.PaymentDetailResponse
import com.evnovio.gudariwallet.api.PaymentRecord
import com.evnovio.gudariwallet.data.PaymentCacheRepository
import com.evnovio.gudariwallet.data.WalletRepository
import com.evnovio.gudariwallet.data.db.AppDatabase
import com.evnovio.gudariwallet.ui.DetailState
import com.evnovio.gudariwallet.ui.HistoryState
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.job
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Proxy

/** The history's loaders: PaymentSyncManager's pages and PaymentDetailDelegate's detail. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HistoryLoadingTest {

    /**
     * This uses the same reflection reset as the migration test, so each test gets a new database.
     */
    @Before
    @After
    fun forgetDatabase() {
        val field = AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }
        (field.get(null) as AppDatabase?)?.close()
        field.set(null, null)
    }

    /** 45 payments on the server, newest first, all already in Room. */
    private val server = (0 until 45).map { i ->
        PaymentRecord(
            paymentHash = "hash-$i", checkingId = "id-$i", amountMsat = 1_000L * (i + 1), feeMsat = 0,
            memo = "p$i", time = (1_700_000_000L - i).toString(), status = "success", bolt11 = null,
            pending = false, preimage = null, extra = null,
        )
    }

    /** While set, a page past the first completes it, then waits for [release]. */
    private var asked: CompletableDeferred<Unit>? = null
    /**
     * A CompletableDeferred completes only once; after release, later awaits return at once.
     */
    private val release = CompletableDeferred<Unit>()

    /** Answers getPayments from [server]; nothing else is called. */
    private val unexpected = Proxy.newProxyInstance(
        WalletRepository::class.java.classLoader, arrayOf(WalletRepository::class.java),
        InvocationHandler { _, method, _ -> error("unexpected ${method.name}") }
    ) as WalletRepository
    /**
     * `by unexpected` forwards every other method to the proxy, so any unplanned call fails the
     * test.
     */
    private val repo = object : WalletRepository by unexpected {
        // drop and take slice the list. For example, offset 20 with limit 20 gives hash-20 to
        // hash-39, and offset 40 gives the last 5 rows. Only requests past the first page can be
        // held.
        override suspend fun getPayments(offset: Int, limit: Int) = server.drop(offset).take(limit).also {
            if (offset > 0) asked?.run { complete(Unit); release.await() }
        }
    }

    private suspend fun CoroutineScope.settle() {
        // The loop repeats because a joined child may have launched new children. ifEmpty returns
        // once no active child is left.
        while (true) coroutineContext.job.children.filter { it.isActive }.toList().ifEmpty { return }.forEach { it.join() }
    }

    @Test
    fun loadMoreAfterRefreshGoesPastTheRowsAlreadyShown() = runBlocking {
        val cache = PaymentCacheRepository(RuntimeEnvironment.getApplication())
        cache.mergePayments(server)
        // Passing `this` makes the manager launch into runBlocking's job, which is what settle
        // waits on.
        val manager = PaymentSyncManager(repo, cache, this) { }

        manager.init()
        settle()
        manager.loadMore { true }
        settle()
        // Init and one loadMore show 40 rows, all read from Room.
        assertEquals(40, (manager.state.value as HistoryState.Success).payments.size)

        // After refresh, loadMore must carry on from the 40 rows shown rather than fetch rows
        // already listed.
        manager.refresh()
        settle()
        manager.loadMore { true }
        settle()

        val state = manager.state.value as HistoryState.Success
        // Comparing the exact order catches both a repeated row and a skipped one.
        assertEquals(server.map { it.checkingId }, state.payments.map { it.checkingId })
        assertEquals(false, state.canLoadMore)
    }

    @Test
    fun aPaymentPrimedWhileAPageLoadsStaysListed() = runBlocking {
        val cache = PaymentCacheRepository(RuntimeEnvironment.getApplication())
        // Only the newest 20 go into Room, so any later page has to come from the server.
        cache.mergePayments(server.take(20))
        val manager = PaymentSyncManager(repo, cache, this) { }
        manager.init()
        settle()

        // Room holds no second page, so it is asked of the server.
        val pageAsked = CompletableDeferred<Unit>().also { asked = it }
        manager.loadMore { true }
        // This resumes once getPayments has been called past the first page and is waiting on
        // release.
        pageAsked.await()
        // The primed payment is a copy of the newest with new ids, added while the page is still
        // loading.
        manager.primePayment(server[0].copy(paymentHash = "just-paid", checkingId = "just-paid"))
        release.complete(Unit)
        settle()

        val state = manager.state.value as HistoryState.Success
        // The primed row comes first, followed by the 40 server rows.
        assertEquals(listOf("just-paid") + server.take(40).map { it.paymentHash }, state.payments.map { it.paymentHash })
    }

    @Test
    fun anEarlierDetailAnsweringLateLeavesTheNewerOne() = runBlocking {
        val firstAsked = CompletableDeferred<Unit>()
        val firstAnswer = CompletableDeferred<Unit>()
        val repo = object : WalletRepository by unexpected {
            override suspend fun getPaymentDetail(checkingId: String): PaymentDetailResponse {
                // The id-1 request waits on firstAnswer, while id-2 answers at once.
                if (checkingId == "id-1") { firstAsked.complete(Unit); firstAnswer.await() }
                return PaymentDetailResponse(paid = true, details = server.first { it.checkingId == checkingId })
            }
        }
        val delegate = PaymentDetailDelegate(repo, PaymentCacheRepository(RuntimeEnvironment.getApplication()), this)

        delegate.load("id-1")
        firstAsked.await()
        delegate.load("id-2")
        // This suspends until id-2's answer sets Success.
        delegate.state.first { it is DetailState.Success }
        // Only now does the older id-1 answer arrive; settle lets it finish.
        firstAnswer.complete(Unit)
        settle()

        // The late id-1 answer must not replace the shown id-2 detail.
        assertEquals("id-2", (delegate.state.value as DetailState.Success).detail.details?.checkingId)
    }
}
