/*
 * Runs a fresh install's onboarding pager through MainActivity against the standIn server. It
 * types or pastes the server URL and both keys, then checks that the wallet shows Alice's balance,
 * keeps the credentials across activity recreation, refuses an empty field, and fills the payment
 * cache on Sync now. The rules apply in the order workManagerReset, standIn, compose, so
 * WorkManager's singletons are cleared and the server is set up before the activity starts. Pages
 * are always reached through nextTo, which waits for Next and then for the target title.
 */
package com.evnovio.gudariwallet.ui.onboarding

import android.app.Application
import android.content.ClipData
import android.content.ClipboardManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.work.impl.WorkManagerImpl
import com.evnovio.gudariwallet.MainActivity
import com.evnovio.gudariwallet.StandInRule
import com.evnovio.gudariwallet.data.PaymentCacheRepository
import com.evnovio.gudariwallet.i18n.enStrings
import com.evnovio.gudariwallet.security.EncryptedSecretStore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/** A fresh install through MainActivity, with the LNbits stand-in as the server. */
@RunWith(RobolectricTestRunner::class)
class OnboardingTest {

    private val standIn = StandInRule()
    private val compose = createAndroidComposeRule<MainActivity>()

    // WorkManager is process-wide too: forget the one an earlier test built on its Application.
    private val workManagerReset = object : ExternalResource() {
        override fun before() {
            // getDeclaredField throws if WorkManagerImpl has no static field by either name;
            // setting both to null makes the next getInstance build a new one.
            for (name in listOf("sDelegatedInstance", "sDefaultInstance")) {
                WorkManagerImpl::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
            }
        }
    }

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(workManagerReset).around(standIn).around(compose)

    /**
     * A getter, so each use fetches the Application Robolectric built for the running test.
     */
    private val context: Application get() = RuntimeEnvironment.getApplication()
    /**
     * Nodes are found by these English strings, so the tests expect the English UI.
     */
    private val strings = enStrings.onboarding

    /**
     * Polls up to 10 s for a node whose whole text equals text; it does not match substrings.
     */
    private fun waitFor(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Next, then waits for the page that shows [title]. The screen first waits for the store's
     * answer, and a form page saves before it moves on.
     */
    private fun nextTo(title: String) {
        waitFor(strings.next)
        compose.onNodeWithText(strings.next).performClick()
        waitFor(title)
    }

    /** The text field of the page on screen (the pager keeps the page left behind composed). */
    private fun field(): SemanticsNodeInteraction {
        val fields = compose.onAllNodes(hasSetTextAction())
        // Pages left behind lie at negative x, so the first field at x ≥ 0 is the one on screen;
        // if there is none, indexOfFirst gives -1 and the lookup fails.
        return fields[fields.fetchSemanticsNodes().indexOfFirst { it.boundsInRoot.left >= 0f }]
    }

    /**
     * Puts [text] in the field on screen in place of what it held, through the field's own SetText
     * action: the test's focus requests do not reach a field of the pager under Robolectric.
     */
    private fun type(text: String) {
        // SetText replaces the content, so type("") empties the field.
        field().performSemanticsAction(SemanticsActions.SetText) { it(AnnotatedString(text)) }
    }

    /**
     * Fills each credential page, passes notifications and battery untouched, and stops on the
     * payment history page.
     */
    private fun typeAllTheWayToSync() {
        nextTo(strings.serverUrl)
        type(standIn.stub.baseUrl())
        nextTo(strings.invoiceKey)
        type(standIn.alice.invoiceKey)
        nextTo(strings.adminKey)
        type(standIn.alice.adminKey)
        nextTo(strings.notificationsTitle)
        nextTo(strings.batteryTitle)
        nextTo(strings.paymentHistory)
    }

    @Test
    fun typedAndPastedCredentialsReachTheWalletAndStayAfterARestart() {
        nextTo(strings.serverUrl)
        type(standIn.stub.baseUrl())
        nextTo(strings.invoiceKey)
        // The paste button should fill the field from this clip; waitFor then checks that the key
        // appears.
        context.getSystemService(ClipboardManager::class.java)!!
            .setPrimaryClip(ClipData.newPlainText("key", standIn.alice.invoiceKey))
        compose.onNodeWithContentDescription(strings.pasteInvoiceKey).performClick()
        waitFor(standIn.alice.invoiceKey)
        nextTo(strings.adminKey)
        type(standIn.alice.adminKey)
        nextTo(strings.notificationsTitle)
        nextTo(strings.batteryTitle)
        nextTo(strings.paymentHistory)
        // Skipping history ends onboarding without a sync, after which the balance should show.
        compose.onNodeWithText(strings.skipForNow).performClick()

        // Alice's balance on the stand-in: 100 000 sats.
        val balance = hasText("100 000", substring = true)
        compose.waitUntil(10_000) { compose.onAllNodes(balance).fetchSemanticsNodes().isNotEmpty() }

        // recreate() rebuilds the activity, so the balance must come back from the saved
        // credentials, which are then read from the store directly.
        compose.activityRule.scenario.recreate()
        compose.waitUntil(10_000) { compose.onAllNodes(balance).fetchSemanticsNodes().isNotEmpty() }
        runBlocking {
            val store = EncryptedSecretStore(context)
            assertEquals(standIn.stub.baseUrl(), store.baseUrl())
            assertEquals(standIn.alice.invoiceKey, store.invoiceKey())
            assertEquals(standIn.alice.adminKey, store.adminKey())
        }
    }

    @Test
    fun anEmptyFieldStaysOnItsPageWithTheMessage() {
        nextTo(strings.serverUrl)
        // Leaves the server URL field empty, whatever it held before.
        type("")
        compose.onNodeWithText(strings.next).performClick()

        // The message together with the server URL title still on screen shows that the pager did
        // not move.
        compose.onNodeWithText(strings.fieldsRequired).assertIsDisplayed()
        compose.onNodeWithText(strings.serverUrl).assertIsDisplayed()
    }

    @Test
    fun syncNowPutsTheStandInPaymentsInTheCache() {
        // Epoch seconds: the payments get amounts of 1_000_000, 2_000_000 and 3_000_000, dated
        // now, now-60 and now-120.
        val now = System.currentTimeMillis() / 1000
        repeat(3) { standIn.stub.addPayment(standIn.alice, 1_000_000L * (it + 1), "payment $it", "success", now - 60 * it) }
        typeAllTheWayToSync()

        compose.onNodeWithText(strings.syncNow).performClick()
        // Either message counts as done.
        val done = listOf(hasText(strings.syncComplete), hasText(strings.paymentsSynced(3)))
        compose.waitUntil(20_000) {
            // Re-run on every poll, so callbacks registered since an earlier poll also get the
            // validated capabilities.
            validatedNetwork()
            done.any { compose.onAllNodes(it).fetchSemanticsNodes().isNotEmpty() }
        }
        // Reads the app's own cache, so this checks that all three payments were written, not only
        // that a message appeared.
        assertEquals(3, runBlocking { PaymentCacheRepository(context).countCached() })
    }

    /** Robolectric's network is connected but not validated, which WorkManager's network constraint asks for. */
    private fun validatedNetwork() {
        val cm = context.getSystemService(ConnectivityManager::class.java)!!
        // With no active network there is nothing to mark, and the wait goes on.
        val network = cm.activeNetwork ?: return
        val caps = ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        }
        shadowOf(cm).setNetworkCapabilities(network, caps)
        // Besides the shadow answering queries with caps, each registered callback is told of the
        // change directly.
        shadowOf(cm).networkCallbacks.forEach { it.onCapabilitiesChanged(network, caps) }
    }
}
