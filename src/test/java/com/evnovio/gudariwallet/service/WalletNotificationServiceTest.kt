package com.evnovio.gudariwallet.service

import android.Manifest
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import com.evnovio.gudariwallet.StandInRule
import com.evnovio.gudariwallet.data.PaymentCacheRepository
import com.evnovio.gudariwallet.ui.history.PaymentFilter
import com.evnovio.gudariwallet.util.NotificationHelper
import java.util.Collections
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import stub.lnbits.LnbitsStub
import timber.log.Timber

/** The live payment service against the LNbits stand-in, signed in as Alice; Bob pays her. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WalletNotificationServiceTest {

    @get:Rule val standIn = StandInRule(onboarded = true)

    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * The getter reads the rule's stub on each use rather than once at construction.
     */
    private val stub: LnbitsStub get() = standIn.stub
    private lateinit var service: ServiceController<WalletNotificationService>
    /**
     * The collector appends on IO threads while the test thread reads, hence the synchronized
     * list.
     */
    private val events = Collections.synchronizedList(mutableListOf<WalletNotificationService.PaymentEvent>())
    private val collector = CoroutineScope(Dispatchers.IO)

    /** Counts the service's "WebSocket connected" logs: each is one socket opened. */
    private val connected = AtomicInteger()
    private val connectLog = object : Timber.Tree() {
        override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
            if (message == "WebSocket connected") connected.incrementAndGet()
        }
    }

    @Before
    fun setUp() {
        shadowOf(context as Application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // Channels must exist before the service posts, since Android 8 and later drops
        // notifications for unknown channels.
        NotificationHelper.createChannels(context)
        Timber.plant(connectLog)
        collector.launch { WalletNotificationService.paymentEvents.collect { events += it } }
        service = Robolectric.buildService(WalletNotificationService::class.java).create().startCommand(0, 1)
        // Every test starts with exactly one open socket.
        awaitTrue { connected.get() == 1 }
    }

    @After
    fun tearDown() {
        service.destroy()
        collector.cancel()
        Timber.uproot(connectLog)
    }

    @Test
    fun receivedPaymentNotifiesWithAmountAndMemoEmitsAndIsCached() {
        val hash = bobPaysAlice(21, "coffee")

        val texts = notifications().map { it.extras.getCharSequence(Notification.EXTRA_TEXT).toString() }
        // Passing `texts` as the message shows the actual notification texts when the check fails.
        assertTrue(texts.toString(), "+21 sats · coffee" in texts)
        // `single` fails if the payment was emitted zero times or more than once.
        val event = events.single { it.paymentHash == hash }
        assertEquals(21L, event.amountSats)
        assertEquals(false, event.isOutgoing)
        // The cache write may land after the event, so this polls the memo search with an empty
        // filter.
        awaitTrue { runBlocking { PaymentCacheRepository(context).queryAll("coffee", PaymentFilter()) }.any { it.paymentHash == hash } }
    }

    @Test
    fun droppedSocketReconnects() {
        stub.closeWebSockets()
        // The first retry waits one second.
        awaitTrue { connected.get() == 2 }
        val hash = bobPaysAlice(5, "after the drop")
        // Exactly one event shows the new socket delivers the payment, and delivers it once.
        assertEquals(1, events.count { it.paymentHash == hash })
    }

    @Test
    fun secondStartLeavesOneSocket() {
        // A second start with startId 2 opens a new socket, taking the count to 2; the check below
        // is that only one keeps delivering.
        service.startCommand(0, 2)
        awaitTrue { connected.get() == 2 }
        val hash = bobPaysAlice(7, "once")
        // A second socket would deliver the payment again.
        Thread.sleep(500)
        assertEquals(1, events.count { it.paymentHash == hash })
    }

    /** Bob pays a new invoice of Alice's; returns its hash once the service has emitted it. */
    private fun bobPaysAlice(sats: Long, memo: String): String {
        // pay returns the paid invoice's hash, which is how the event is found.
        val hash = stub.pay(stub.wallet("Bob"), stub.createInvoice(stub.wallet("Alice"), sats, memo))
        awaitTrue { events.any { it.paymentHash == hash } }
        return hash
    }

    private fun notifications(): List<Notification> =
        shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications

    /**
     * This polls every 50 ms and throws IllegalStateException through check once the deadline
     * passes. The deadline is fixed before the first poll.
     */
    private fun awaitTrue(timeoutMs: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "condition not met within $timeoutMs ms" }
            Thread.sleep(50)
        }
    }
}
