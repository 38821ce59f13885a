package com.evnovio.gudariwallet.ui.history

import android.app.Application
import com.evnovio.gudariwallet.api.PaymentRecord
import com.evnovio.gudariwallet.data.PaymentCacheRepository
import com.evnovio.gudariwallet.data.WalletRepository
import com.evnovio.gudariwallet.data.db.AppDatabase
import com.evnovio.gudariwallet.ui.HistoryState
import kotlinx.coroutines.CoroutineScope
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

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PaymentSyncManagerTest {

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

    /** Answers getPayments from [server]; nothing else is called. */
    private val unexpected = Proxy.newProxyInstance(
        WalletRepository::class.java.classLoader, arrayOf(WalletRepository::class.java),
        InvocationHandler { _, method, _ -> error("unexpected ${method.name}") }
    ) as WalletRepository
    private val repo = object : WalletRepository by unexpected {
        override suspend fun getPayments(offset: Int, limit: Int) = server.drop(offset).take(limit)
    }

    private suspend fun CoroutineScope.settle() {
        while (true) coroutineContext.job.children.filter { it.isActive }.toList().ifEmpty { return }.forEach { it.join() }
    }

    @Test
    fun loadMoreAfterRefreshGoesPastTheRowsAlreadyShown() = runBlocking {
        val cache = PaymentCacheRepository(RuntimeEnvironment.getApplication())
        cache.mergePayments(server)
        val manager = PaymentSyncManager(repo, cache, this) { }

        manager.init()
        settle()
        manager.loadMore { true }
        settle()
        assertEquals(40, (manager.state.value as HistoryState.Success).payments.size)

        manager.refresh()
        settle()
        manager.loadMore { true }
        settle()

        val state = manager.state.value as HistoryState.Success
        assertEquals(server.map { it.checkingId }, state.payments.map { it.checkingId })
        assertEquals(false, state.canLoadMore)
    }
}
