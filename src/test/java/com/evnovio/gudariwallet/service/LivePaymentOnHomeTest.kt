package com.evnovio.gudariwallet.service

import android.Manifest
import android.app.Application
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import com.evnovio.gudariwallet.MainActivity
import com.evnovio.gudariwallet.StandInRule
import java.util.concurrent.atomic.AtomicInteger
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import timber.log.Timber

/** The onboarded wallet starts the live payment service, and a payment it hears raises home's balance. */
@RunWith(RobolectricTestRunner::class)
class LivePaymentOnHomeTest {

    private val standIn = StandInRule(onboarded = true)
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule val rules: RuleChain = RuleChain.outerRule(standIn).around(compose)

    private val app = RuntimeEnvironment.getApplication() as Application
    /**
     * This stays null unless the test reached the start; tearDown's `?.` covers a failure before
     * that.
     */
    private var service: ServiceController<WalletNotificationService>? = null
    private val connected = AtomicInteger()
    private val connectLog = object : Timber.Tree() {
        override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
            // Only this exact message counts; every other log passes through uncounted.
            if (message == "WebSocket connected") connected.incrementAndGet()
        }
    }

    @After
    fun tearDown() {
        service?.destroy()
        Timber.uproot(connectLog)
    }

    @Test
    fun paymentHeardByTheStartedServiceRaisesHomeBalance() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // The balance showing means the activity has loaded the onboarded wallet.
        awaitText("100 000")

        // Robolectric records the start instead of running the service: run it from that intent.
        val started = shadowOf(app).nextStartedService
        assertEquals(WalletNotificationService::class.java.name, started.component?.className)
        // The tree is planted just before the service runs, so the count reflects only this
        // service's sockets.
        Timber.plant(connectLog)
        service = Robolectric.buildService(WalletNotificationService::class.java, started).create().startCommand(0, 1)
        // Paying before the socket is open could let the service miss the payment.
        compose.waitUntil(10_000) { connected.get() == 1 }

        // A 21-sat invoice of Alice's, paid by Bob: 100 000 + 21 gives the 100 021 awaited next.
        standIn.stub.pay(standIn.bob, standIn.stub.createInvoice(standIn.alice, 21, "coffee"))
        awaitText("100 021")
    }

    private fun awaitText(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
}
