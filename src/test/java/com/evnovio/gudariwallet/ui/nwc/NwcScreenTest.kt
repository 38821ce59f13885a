/*
 * Exercises the NWC screen end to end through MainActivity against the standIn server with the
 * wallet already onboarded. Tests drive the UI by visible text and content descriptions, then
 * check the result on the server through an LNbitsWalletRepository built on the same
 * EncryptedSecretStore the app reads, so UI actions are compared with server state. await polls
 * the semantics tree for up to 10 s before acting, because screens load asynchronously.
 */
package com.evnovio.gudariwallet.ui.nwc

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import com.evnovio.gudariwallet.MainActivity
import com.evnovio.gudariwallet.StandInRule
import com.evnovio.gudariwallet.api.LNbitsClient
import com.evnovio.gudariwallet.data.LNbitsWalletRepository
import com.evnovio.gudariwallet.security.EncryptedSecretStore
import java.math.BigInteger
import kotlinx.coroutines.runBlocking
import org.bouncycastle.crypto.ec.CustomNamedCurves
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** NWC through MainActivity, onboarded as Alice against the stand-in: home's NWC button opens it. */
@RunWith(RobolectricTestRunner::class)
class NwcScreenTest {

    private val standIn = StandInRule(onboarded = true)
    private val compose = createAndroidComposeRule<MainActivity>()

    /**
     * standIn is the outer rule, so the server and stored credentials exist before the activity
     * launches and outlive it.
     */
    @get:Rule val rules: RuleChain = RuleChain.outerRule(standIn).around(compose)

    /**
     * Built on first use inside a test, after the rules have run, not at construction before them.
     */
    private val repo by lazy {
        val secrets = EncryptedSecretStore(RuntimeEnvironment.getApplication())
        LNbitsWalletRepository(LNbitsClient.create(secrets), secrets)
    }

    @Test
    fun createdConnectionPairsListsShowsItsBudgetAndIsRevoked() {
        openNwc()
        compose.onNodeWithText("Connection", useUnmergedTree = true).performClick()
        compose.onNodeWithText("Description").performTextInput("Zap app")
        // Defaults are all but pay: leave invoice and balance.
        listOf("Read account info", "Read transaction history", "Lookup status of invoice")
            .forEach { compose.onNodeWithText(it).performScrollTo().performClick() }
        // 1000 sats, which the server holds as 1_000_000 msats in the budget checked below.
        compose.onNodeWithText("Amount (sats)").performScrollTo().performTextInput("1000")
        compose.onNodeWithText("Done").performClick()

        // The pairing URL carries the secret of the key the stand-in registered.
        val url = await(hasText("nostr+walletconnect://", substring = true)).text()
        // 64 hex characters, a 32-byte key; !! fails the test if the URL has no secret.
        val secret = Regex("secret=([0-9a-f]{64})").find(url)!!.groupValues[1]
        // single() also asserts that the server holds exactly one key.
        val key = runBlocking { repo.getNwcKeys() }.single()
        // The stored pubkey must be the x-only public key of the URL's secret, tying the shown URL
        // to the registered key.
        assertEquals(xOnlyPubkey(secret), key.data.pubkey)
        // Unticking the three toggles leaves invoice and balance, expected as one space-separated
        // string.
        assertEquals("invoice balance", key.data.permissions)
        assertEquals(1_000_000L, key.budgets.single().budget_msats)
        // No window was chosen, so the budget takes the MONTHLY default.
        assertEquals(BudgetRefreshWindow.MONTHLY.seconds, key.budgets.single().refresh_window)
        compose.onNodeWithText("Done").performClick()

        await(hasText("Zap app")).performClick()
        // The detail is a lazy list: its budget and revoke rows are composed once scrolled to.
        await(hasText("Public key"))
        // performScrollToNode on the list's scroll container composes rows not yet on screen,
        // which onNodeWithText alone would not find.
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Monthly budget"))
        // 1_000_000 msats shown as 1000 sats.
        compose.onNodeWithText("of 1000 sats").assertExists()
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Revoke connection"))
        compose.onNodeWithText("Revoke connection").performClick()
        // The confirm button sits in a dialog window: its click action, not a touch.
        await(hasText("Revoke")).performSemanticsAction(SemanticsActions.OnClick)

        // Reading the screen lets the main looper run the revoke; the server then holds no key.
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Zap app").fetchSemanticsNodes().isEmpty() }
        // includeExpired = true means an empty list proves the key was deleted, not merely hidden
        // by expiry.
        assertTrue(runBlocking { repo.getNwcKeys(includeExpired = true) }.isEmpty())
        compose.onNodeWithText("Connection", useUnmergedTree = true).assertExists()
    }

    @Test
    fun connectionCreatedExpiredIsListedOnlyWithExpiredOnes() {
        openNwc()
        compose.onNodeWithText("Connection", useUnmergedTree = true).performClick()
        compose.onNodeWithText("Description").performTextInput("Old app")
        compose.onNodeWithText("Schedule").performScrollTo().performClick()
        compose.onNodeWithContentDescription("Switch to text input mode").performClick()
        // Typed as digits into the picker's text field: a start date in the past, so the
        // connection is created already expired.
        compose.onNode(hasText("Date", substring = true) and hasSetTextAction()).performTextInput("01012020")
        // Two Done buttons now exist; the last one in tree order is taken as the picker's.
        compose.onAllNodesWithText("Done").onLast().performClick()
        compose.onNodeWithText("Done").performClick()
        await(hasText("nostr+walletconnect://", substring = true))
        compose.onNodeWithText("Done").performClick()

        // Waits until the server holds the key, then lets the UI settle before checking that the
        // default list leaves it out.
        compose.waitUntil(10_000) { runBlocking { repo.getNwcKeys(includeExpired = true) }.size == 1 }
        compose.waitForIdle()
        compose.onNodeWithText("Old app").assertDoesNotExist()
        // The Expired filter is the only view that lists it.
        compose.onNodeWithText("Expired").performClick()
        await(hasText("Old app"))
    }

    private fun openNwc() {
        await(hasContentDescription("NWC")).performClick()
    }

    /**
     * onNode then fails if more than one node matches, so matchers must be specific.
     */
    private fun await(matcher: SemanticsMatcher): SemanticsNodeInteraction {
        compose.waitUntil(10_000) { compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }
        return compose.onNode(matcher)
    }

    /**
     * Joins the node's text parts with ", ", which for one part is just its text; !! fails on a
     * node with no text.
     */
    private fun SemanticsNodeInteraction.text(): String =
        fetchSemanticsNode().config.getOrNull(SemanticsProperties.Text)!!.joinToString { it.text }

    /** x(secret·G) as 64 hex characters, the key a pairing secret stands for. */
    private fun xOnlyPubkey(secretHex: String): String {
        val curve = CustomNamedCurves.getByName("secp256k1")
        // normalize() gives the affine x; toString(16) drops leading zeros, which padStart
        // restores to 64 characters.
        return curve.g.multiply(BigInteger(secretHex, 16)).normalize().affineXCoord.toBigInteger()
            .toString(16).padStart(64, '0')
    }
}
