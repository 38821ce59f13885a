package com.evnovio.gudariwallet.ui.history

import android.app.Application
import android.content.ClipboardManager
import android.os.Looper
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import com.evnovio.gudariwallet.MainActivity
import com.evnovio.gudariwallet.StandInRule
import com.evnovio.gudariwallet.i18n.enStrings
import org.junit.Assert.assertEquals
import com.evnovio.gudariwallet.api.LNbitsClient
import com.evnovio.gudariwallet.data.LNbitsWalletRepository
import com.evnovio.gudariwallet.security.EncryptedSecretStore
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration
import java.time.LocalDate
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Locale
import java.util.TimeZone

/**
 * The history list and the payment detail through MainActivity against the LNbits stand-in,
 * Alice's wallet holding payments of both directions.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class HistoryScreenTest {

    private val app: Application = RuntimeEnvironment.getApplication()
    private val standIn = StandInRule(onboarded = true)
    private val compose = createAndroidComposeRule<MainActivity>()
    private val s = enStrings

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(standIn).around(compose)

    /**
     * Seconds since the epoch, matching addPayment's time argument; for example, now - 400 * 24 *
     * 3600 is 400 days ago.
     */
    private val now = System.currentTimeMillis() / 1000

    /** From the wallet's home, as a user opens it. */
    private fun openHistory() {
        waitForText(s.viewHistory)
        compose.onNodeWithText(s.viewHistory).performClick()
    }

    private fun addPayments() {
        // Amounts are msat, so 21_000_000 shows as 21000 sats; a negative amount is outgoing. Old
        // gift, at 400 days old, falls outside this month.
        standIn.stub.addPayment(standIn.alice, 21_000_000, "Coffee beans", "success", now - 100)
        standIn.stub.addPayment(standIn.alice, 1_500_000, "Coffee mug", "pending", now - 200)
        standIn.stub.addPayment(standIn.alice, -7_000_000, "Rent", "success", now - 300)
        standIn.stub.addPayment(standIn.alice, 2_000_000, "Old gift", "success", now - 400 * 24 * 3600)
    }

    /** Lets the search's debounce run out and the answers arrive. */
    private fun settle() {
        // idleFor moves the looper's clock forward 400 ms, so any delayed task due within that
        // time runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        compose.waitForIdle()
    }

    private fun waitForText(text: String) = compose.waitUntil(10_000) {
        compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
    }

    private fun waitForNoText(text: String) = compose.waitUntil(10_000) {
        settle()
        compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isEmpty()
    }

    private fun assertShown(vararg memos: String) {
        // Only these four memos are checked; a count of 2 would mean a duplicated row.
        for (memo in listOf("Coffee beans", "Coffee mug", "Rent", "Old gift")) {
            val count = compose.onAllNodes(hasText(memo)).fetchSemanticsNodes().size
            assertEquals(memo, if (memo in memos) 1 else 0, count)
        }
    }

    @Test
    fun listShowsPaymentsOfBothDirections() {
        addPayments()
        openHistory()
        waitForText("Rent")
        assertShown("Coffee beans", "Coffee mug", "Rent", "Old gift")
        compose.onNodeWithText("+21000 sats").assertExists()
        // The sign is U+2212 minus, not a hyphen.
        compose.onNodeWithText("−7000 sats").assertExists()
    }

    @Test
    fun pullToRefreshBringsANewPayment() {
        addPayments()
        openHistory()
        waitForText("Rent")
        standIn.stub.addPayment(standIn.alice, 3_000_000, "Tip", "success", now)
        // The Tip payment is added after the list loaded, so only a refresh can show it.
        compose.onNode(hasScrollToNodeAction()).performTouchInput { swipeDown() }
        waitForText("Tip")
    }

    @Test
    fun searchByMemoAndWithTwoWords() {
        addPayments()
        openHistory()
        waitForText("Rent")
        compose.onNodeWithContentDescription(s.historySearchPayments).performClick()
        // Lowercase "coffee" must match both "Coffee beans" and "Coffee mug".
        compose.onNode(hasSetTextAction()).performTextInput("coffee")
        waitForNoText("Rent")
        assertShown("Coffee beans", "Coffee mug")

        // Typed as two keystrokes, so the space must survive between them.
        compose.onNode(hasSetTextAction()).performTextInput(" ")
        compose.onNode(hasSetTextAction()).performTextInput("beans")
        waitForNoText("Coffee mug")
        assertShown("Coffee beans")

        // onFirst picks one of the nodes with the clear-search description, since more than one
        // can match.
        compose.onAllNodesWithContentDescription(s.historyClearSearch).onFirst().performClick()
        waitForText("Rent")
        assertShown("Coffee beans", "Coffee mug", "Rent", "Old gift")
    }

    @Test
    fun eachFilterNarrowsTheListAndItsChipClearsIt() {
        addPayments()
        openHistory()
        waitForText("Rent")
        val all = arrayOf("Coffee beans", "Coffee mug", "Rent", "Old gift")

        // Choosing a direction closes the sheet.
        compose.onNodeWithContentDescription(s.historyFilterPayments).performClick()
        // Rent is the only outgoing payment of the four.
        compose.onNodeWithText(s.filterDirectionOutgoing).performClick()
        waitForNoText("Coffee beans")
        assertShown("Rent")
        compose.onNodeWithContentDescription(s.filterClearDirection).performClick()
        waitForText("Coffee beans")
        assertShown(*all)

        // The sheet stays open for the others; each chip clears its own filter.
        compose.onNodeWithContentDescription(s.historyFilterPayments).performClick()
        // Completed leaves out the pending Coffee mug.
        compose.onNodeWithText(s.filterStatusCompleted).performClick()
        waitForNoText("Coffee mug")
        assertShown("Coffee beans", "Rent", "Old gift")
        compose.onNodeWithContentDescription(s.filterRemoveStatus).performClick()
        waitForText("Coffee mug")

        // Filtering 5000 to 10000 sats by size keeps Rent (7000, outgoing) and drops Coffee beans
        // (21000), Coffee mug (1500) and Old gift (2000).
        compose.onNodeWithText(s.filterAmountMin_label).performTextInput("5000")
        compose.onNodeWithText(s.filterAmountMax_label).performTextInput("10000")
        waitForNoText("Coffee beans")
        assertShown("Rent")
        compose.onNodeWithContentDescription(s.filterClearAmount).performClick()
        waitForText("Coffee beans")

        compose.onNodeWithText(s.filterDateThisMonth).performClick()
        waitForNoText("Old gift")
        assertShown("Coffee beans", "Coffee mug", "Rent")
        compose.onNodeWithContentDescription(s.filterClearDate).performClick()
        waitForText("Old gift")
        assertShown(*all)
    }

    @Test
    fun loadMoreGoesPastTheFirstPage() {
        // Amounts are i*1000 msat, or i sats. Times rise with i, so Payment 30 is newest and
        // Payment 1 oldest.
        for (i in 1..30) standIn.stub.addPayment(standIn.alice, i * 1_000L, "Payment $i", "success", now - 1000 + i)
        openHistory()
        waitForText("Payment 30")
        // Payment 11 is the 20th newest, the last row of the first page.
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Payment 11"))
        compose.waitUntil(10_000) {
            // hasText matches the whole text, so "Payment 1" does not match "Payment 11". Retrying
            // until the scroll succeeds waits for the next page to load.
            runCatching { compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Payment 1")) }.isSuccess
        }
    }

    @Test
    fun aDirectionFilterPagesOnToItsOlderMatch() {
        // Old gift is the oldest of 46 rows, so it is reached only after paging through the 44
        // outgoing ones.
        standIn.stub.addPayment(standIn.alice, 2_000_000, "Old gift", "success", now - 2000)
        for (i in 1..44) standIn.stub.addPayment(standIn.alice, -i * 1_000L, "Payment $i", "success", now - 1000 + i)
        standIn.stub.addPayment(standIn.alice, 3_000_000, "New gift", "success", now)
        openHistory()
        waitForText("New gift")
        // One row is left on the first page, so each page that adds no match must ask for the next.
        compose.onNodeWithContentDescription(s.historyFilterPayments).performClick()
        compose.onNodeWithText(s.filterDirectionIncoming).performClick()
        waitForText("Old gift")
    }

    @Test
    fun detailShowsThePaymentAndCopiesItsHash() {
        // addPayment returns the payment's hash, which the detail shows and the copy should
        // produce.
        val hash = standIn.stub.addPayment(standIn.alice, -7_000_000, "Rent", "success", now - 300)
        openHistory()
        waitForText("Rent")
        compose.onNodeWithText("Rent").performClick()
        waitForText(s.detailOutgoingTitle)
        compose.onNodeWithText(hash).performScrollTo().performClick()
        compose.waitForIdle()
        // The copied hash is read back from the system clipboard.
        val clip = app.getSystemService(ClipboardManager::class.java)!!.primaryClip!!
        assertEquals(hash, clip.getItemAt(0).text.toString())
    }

    @Test
    fun anLnurlPaymentsDetailShowsItsSuccessAction() {
        // Paid as the send flow pays an LNURL-pay link: through the server, which keeps the
        // link's success action with the payment.
        runBlocking {
            val secrets = EncryptedSecretStore(app)
            val repo = LNbitsWalletRepository(LNbitsClient.create(secrets), secrets)
            val code = standIn.stub.lnurl(standIn.bob, false)
            repo.payLnurl(repo.scanLnurl(code).rawRes, code, amountMsat = 5_000_000, comment = "hi")
        }
        openHistory()
        waitForText("−5000 sats")
        compose.onNodeWithText("−5000 sats").performClick()
        waitForText(s.detailSectionSuccessAction)
        compose.onNodeWithText("Thank you for paying Bob").performScrollTo().assertExists()
    }

    @Test
    fun anOutgoingPaymentsRowShowsItsDestinationsAlias() {
        // The 1 000-sat invoice is Bob's and Alice pays it, making it an outgoing row for her.
        standIn.stub.pay(standIn.alice, standIn.stub.createInvoice(standIn.bob, 1_000, "Lunch"))
        openHistory()
        waitForText("Lunch")
        waitForText("LNbits stand-in node")
    }

    @Test
    fun aDayPickedWestOfUtcFiltersFromThatDay() {
        val zone = TimeZone.getDefault()
        // Los Angeles is west of UTC; the finally block restores the default zone for later tests.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Los_Angeles"))
        try {
            addPayments()
            openHistory()
            waitForText("Rent")
            // The first of the month the picker opens on, as its day cell reads it.
            val first = LocalDate.now(ZoneOffset.UTC).withDayOfMonth(1)
            compose.onNodeWithContentDescription(s.historyFilterPayments).performClick()
            compose.onNodeWithText(s.filterDateFrom_label).performClick()
            // The day cell is found by its full date text, matched as a substring.
            compose.onNode(hasText(DateTimeFormatter.ofPattern("EEEE, MMMM d, yyyy", Locale.US).format(first), substring = true)).performClick()
            compose.onNodeWithText(s.filterDialogOk).performClick()
            waitForNoText("Old gift")
            // The From chip must show the picked day itself, not the day before it, which is what
            // a shift into the device's zone would give.
            compose.onNodeWithText(s.filterDateFrom(DateTimeFormatter.ofPattern("dd MMM").format(first))).assertExists()
        } finally {
            TimeZone.setDefault(zone)
        }
    }
}
