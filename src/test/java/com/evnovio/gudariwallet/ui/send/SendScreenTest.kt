package com.evnovio.gudariwallet.ui.send

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.hardware.biometrics.BiometricManager
import android.nfc.NdefMessage
import android.nfc.NdefRecord
import android.nfc.Tag
import android.nfc.tech.IsoDep
import android.os.Bundle
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.printToString
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import com.evnovio.gudariwallet.MainActivity
import com.evnovio.gudariwallet.StandInRule
import com.evnovio.gudariwallet.i18n.enStrings
import com.evnovio.gudariwallet.ui.nfc.NdefHceService
import com.evnovio.gudariwallet.ui.nfc.NfcViewModel
import com.google.zxing.client.android.Intents
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowIsoDep
import stub.lnbits.LnbitsStub

/** An IsoDep whose tag is this app's own HCE service, so the reader talks to the emulated tag. */
@Implements(IsoDep::class)
class HceIsoDep : ShadowIsoDep() {
    companion object {
        /** Made on the main thread: a Service needs a Looper, the reader runs on an IO thread. */
        lateinit var hce: NdefHceService
    }

    @Implementation
    override fun transceive(data: ByteArray): ByteArray = hce.processCommandApdu(data, null)
}

/** The Send tab through MainActivity, against Alice's wallet on the LNbits stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [HceIsoDep::class])
class SendScreenTest {

    private val standIn = StandInRule(onboarded = true)
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(standIn).around(compose)

    private val s = enStrings
    private val app = RuntimeEnvironment.getApplication()
    private val stub get() = standIn.stub

    @Before
    fun noBiometricHardware() {
        // A device with no biometric hardware: the payment goes on without a prompt.
        Shadow.extract<ShadowBiometricManager>(app.getSystemService(BiometricManager::class.java)).setCanAuthenticate(false)
    }

    /**
     * Waits in real time for [text], a frame at a time: the confirm card's expiry ticker never lets
     * the clock idle, so the clock is stepped by hand.
     */
    private fun waitForText(text: String) {
        compose.mainClock.autoAdvance = false
        val end = System.currentTimeMillis() + 20_000
        while (compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isEmpty()) {
            check(System.currentTimeMillis() < end) { "no '$text' in\n" + compose.onRoot().printToString() }
            compose.mainClock.advanceTimeBy(100)
            Thread.sleep(20)
        }
    }

    // Clicks through the semantics action: the small test screen may hold the button below the fold.
    private fun SemanticsNodeInteraction.tap() = performSemanticsAction(SemanticsActions.OnClick)

    private fun typeAndContinue(input: String) {
        // The wallet shows once the credentials store has answered.
        compose.waitUntil(20_000) { compose.onAllNodes(hasText(s.tabSend)).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText(s.tabSend).tap()
        compose.onNode(hasSetTextAction()).performTextInput(input)
        compose.onNodeWithText(s.continueButton).tap()
    }

    private fun payAndWaitForSent(sats: Long) {
        waitForText(s.payButton(sats))
        compose.onNodeWithText(s.payButton(sats)).tap()
        waitForText(s.paymentSent)
        compose.onNodeWithText(s.amountSats(sats)).assertExists()
    }

    @Test
    fun typedInvoiceOfAnotherWalletIsPaid() {
        val before = stub.wallet("Alice").balanceMsat()
        typeAndContinue(stub.createInvoice(stub.wallet("Bob"), 2_100, "coffee"))
        payAndWaitForSent(2_100)
        assertEquals(before - 2_100_000, stub.wallet("Alice").balanceMsat())
    }

    @Test
    fun scannedInvoiceIsPaid() {
        val invoice = stub.createInvoice(stub.wallet("Bob"), 500, "scanned")
        compose.onNodeWithText(s.tabSend).tap()
        compose.onNode(hasContentDescription(s.scanContentDescription)).tap()
        compose.waitForIdle()
        val shadow = Shadows.shadowOf(compose.activity)
        val request = shadow.nextStartedActivityForResult
        shadow.receiveResult(request.intent, Activity.RESULT_OK, Intent().putExtra(Intents.Scan.RESULT, invoice))
        payAndWaitForSent(500)
    }

    @Test
    fun clipboardOfferOpensSendWithTheInvoice() {
        val invoice = stub.createInvoice(stub.wallet("Bob"), 300, "from the clipboard")
        app.getSystemService(ClipboardManager::class.java)!!.setPrimaryClip(ClipData.newPlainText("invoice", invoice))
        // The clipboard is read each time the app comes to the front.
        compose.activityRule.scenario.moveToState(Lifecycle.State.STARTED).moveToState(Lifecycle.State.RESUMED)
        waitForText(s.clipboardInvoiceDetected)
        compose.onNodeWithText(s.clipboardInvoiceDetected).tap()
        payAndWaitForSent(300)
    }

    @Test
    fun lightningAddressRefusesAnAmountBelowTheMinimumAndPaysWithAComment() {
        val bob = stub.wallet("Bob")
        val before = bob.balanceMsat()
        // Resolved through the server's lnurlscan once the direct .well-known fetch fails.
        typeAndContinue("bob@" + LnbitsStub.ADDRESS_DOMAIN)
        waitForText(s.amountInSats)
        compose.onNodeWithText("bob@" + LnbitsStub.ADDRESS_DOMAIN, substring = true).assertExists()
        val amount = compose.onNode(hasSetTextAction() and hasText(s.amountInSats))
        amount.performTextReplacement("0")
        waitForText(s.lnurlAmountError(1, 1_000_000))
        compose.onNodeWithText(s.lnurlPayButton("0")).assertIsNotEnabled()
        amount.performTextReplacement("21")
        compose.onNode(hasSetTextAction() and hasText(s.commentOptional(140))).performTextInput("thanks")
        waitForText(s.lnurlPayButton("21"))
        compose.onNodeWithText(s.lnurlPayButton("21")).tap()
        // The confirm card's pay button reads like the form's: wait for the card first.
        waitForText(s.expiresIn)
        payAndWaitForSent(21)
        assertEquals(before + 21_000, bob.balanceMsat())
    }

    @Test
    fun bip21GoesToItsInvoiceAndRefusedKindsSaySo() {
        val field = compose.onNode(hasSetTextAction())
        typeAndContinue("bitcoin:bc1qar0srrr7xfkvy5l643lydnw9re59gtzzwf5mdq")
        waitForText(s.sendVmOnChainNotSupported)
        field.performTextReplacement("lnurlc://node.example.com/channel?k1=00")
        compose.onNodeWithText(s.continueButton).tap()
        waitForText(s.sendVmChannelRequestNotSupported)
        field.performTextReplacement("bitcoin:bc1qar0srrr7xfkvy5l643lydnw9re59gtzzwf5mdq?amount=0.000004&lightning=" +
            stub.createInvoice(stub.wallet("Bob"), 400, "bip21"))
        compose.onNodeWithText(s.continueButton).tap()
        waitForText(s.payButton(400))
    }

    @Test
    fun expiredInvoiceCannotBePaid() {
        stub.setInvoiceExpiry(1)
        val invoice = stub.createInvoice(stub.wallet("Bob"), 100, "too late")
        Thread.sleep(1_500)
        typeAndContinue(invoice)
        waitForText(s.expiryExpired)
        compose.onNodeWithText(s.payButton(100)).assertIsNotEnabled()
    }

    @Test
    fun tagReadByTheReaderIsOffered() {
        val invoice = stub.createInvoice(stub.wallet("Bob"), 700, "tapped")
        // The emulated tag holds [length][NDEF message], long enough to need two READ BINARYs.
        val message = NdefMessage(NdefRecord.createUri("lightning:$invoice")).toByteArray()
        HceIsoDep.hce = NdefHceService()
        NdefHceService.ndefFileBytes = byteArrayOf((message.size shr 8).toByte(), message.size.toByte()) + message
        val tag = Tag.createMockTag(byteArrayOf(1, 2, 3, 4), intArrayOf(3 /* ISO_DEP */), arrayOf(Bundle()), 0L)
        // Reader mode hands the tag to the Activity's NfcViewModel (Robolectric's NfcAdapter has no
        // NFC service to enable reader mode on), so the test hands it over the same way.
        ViewModelProvider(compose.activity)[NfcViewModel::class.java].onTagDiscovered(tag)
        waitForText(s.nfcInvoiceDetected)
        compose.onNodeWithText(s.nfcInvoiceDetected).tap()
        waitForText(s.payButton(700))
    }
}
