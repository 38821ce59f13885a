/*
 * Checks that a NDEF_DISCOVERED intent carrying a lightning: invoice URI, like the one Android
 * delivers for a tag read in the background, matches only MainActivity. It also checks that
 * launching MainActivity with that intent shows the NFC invoice offer and its tap-to-pay action.
 */
package com.evnovio.gudariwallet.ui.send

import android.content.Intent
import android.net.Uri
import android.nfc.NdefMessage
import android.nfc.NdefRecord
import android.nfc.NfcAdapter
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ActivityScenario
import com.evnovio.gudariwallet.MainActivity
import com.evnovio.gudariwallet.StandInRule
import com.evnovio.gudariwallet.i18n.enStrings
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** A tag read while the app is not in front: Android starts MainActivity with the tag's NDEF message. */
@RunWith(RobolectricTestRunner::class)
class NfcTagIntentTest {
    /**
     * Both rules are chained below instead of annotated separately, so their order is fixed.
     */
    private val standIn = StandInRule(onboarded = true)
    private val compose = createEmptyComposeRule()

    /**
     * standIn is the outer rule: the stub starts before the compose rule and is torn down after
     * it.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(standIn).around(compose)

    @Test
    fun tagIntentOpensMainActivityWithTheNfcOffer() {
        val uri = "lightning:" + standIn.stub.createInvoice(standIn.bob, 800, "tag")
        val intent = Intent(NfcAdapter.ACTION_NDEF_DISCOVERED, Uri.parse(uri))
            .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, arrayOf(NdefMessage(NdefRecord.createUri(uri))))
        // Resolution uses the manifest's intent filters, so this catches a filter that was removed
        // or matches elsewhere.
        val handlers = RuntimeEnvironment.getApplication().packageManager.queryIntentActivities(intent, 0)
        assertEquals(listOf(MainActivity::class.java.name), handlers.map { it.activityInfo.name })
        ActivityScenario.launch<MainActivity>(intent).use {
            // The offer appears only after the launched activity parses the tag's message, so the
            // semantics tree is polled for up to twenty seconds.
            compose.waitUntil(20_000) { compose.onAllNodesWithText(enStrings.nfcInvoiceDetected).fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithText(enStrings.nfcTapToPay).assertExists()
        }
    }
}
