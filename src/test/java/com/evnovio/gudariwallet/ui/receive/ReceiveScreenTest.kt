/*
 * Tests the Receive tab end to end through MainActivity with an onboarded wallet against the
 * standIn server. It covers an invoice read back from the drawn QR code, payment detection, the
 * lightning address view, LNURL withdraw started from Send, and NFC emulation of the shown
 * invoice. Rule order 0 then 1 sets up the server before the activity. Tests drive the UI by
 * English strings, read state from the activity's WalletViewModel, and start
 * WalletNotificationService where they wait for incoming payments. NATIVE graphics give view.draw
 * real pixels to scan.
 */
package com.evnovio.gudariwallet.ui.receive

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.nfc.NdefMessage
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import com.evnovio.gudariwallet.MainActivity
import com.evnovio.gudariwallet.StandInRule
import com.evnovio.gudariwallet.i18n.enStrings
import com.evnovio.gudariwallet.service.WalletNotificationService
import com.evnovio.gudariwallet.ui.BalanceState
import com.evnovio.gudariwallet.ui.ReceiveState
import com.evnovio.gudariwallet.ui.WalletViewModel
import com.evnovio.gudariwallet.ui.WalletViewModelFactory
import com.evnovio.gudariwallet.ui.nfc.NdefHceService
import com.evnovio.gudariwallet.util.Bolt11Decoder
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The Receive tab through MainActivity, against the LNbits stand-in; the app's wallet is Alice. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// A phone-sized screen, so the QR code is drawn large enough to read back.
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class ReceiveScreenTest {

    @get:Rule(order = 0)
    val standIn = StandInRule(onboarded = true)

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    private val strings = enStrings

    /**
     * Returns the WalletViewModel already kept in the activity's store if the screen made it
     * there; the factory is used only when none exists.
     */
    private val vm: WalletViewModel
        get() = ViewModelProvider(compose.activity, WalletViewModelFactory(compose.activity.application as Application))[WalletViewModel::class.java]

    private fun waitFor(matcher: SemanticsMatcher) =
        compose.waitUntil(15_000) { compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }

    private fun openReceive() {
        // Role.Tab limits the match to the tab, not other nodes with the same text.
        val tab = hasText(strings.tabReceive) and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab)
        waitFor(tab)
        compose.onNode(tab).performClick()
    }

    private fun createInvoice(amount: String, memo: String): ReceiveState.InvoiceReady {
        openReceive()
        // The amount page and then the memo page each show a single text field, so onNode finds
        // one each time.
        compose.onNode(hasSetTextAction()).performTextInput(amount)
        compose.onNode(hasText(strings.next)).performClick()
        compose.onNode(hasSetTextAction()).performTextInput(memo)
        compose.onNode(hasText(strings.createInvoice)).performClick()
        // Once the QR is shown the view model should hold InvoiceReady; the cast fails the test
        // otherwise.
        waitFor(hasContentDescription(strings.lightningInvoiceQrCode))
        return vm.receiveState.value as ReceiveState.InvoiceReady
    }

    /** Draws the window and reads the QR code in it. */
    private fun scanScreen(): String {
        // Lets composition finish so that the drawn frame holds the QR code.
        compose.waitForIdle()
        val view = compose.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        // RGBLuminanceSource takes the ARGB ints row by row; TRY_HARDER widens the search over the
        // whole window, and decode throws if no code is found.
        return QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source)), mapOf(DecodeHintType.TRY_HARDER to true)).text
    }

    /**
     * null while the balance is not in the Success state.
     */
    private fun balanceSats() = (vm.balanceState.value as? BalanceState.Success)?.sats

    /**
     * Creates the service and starts it as the system would, with flags 0 and start id 1.
     */
    private fun startPaymentService() =
        Robolectric.buildService(WalletNotificationService::class.java).create().startCommand(0, 1)

    @Test
    fun invoiceQrHoldsTheAmountAndMemo() {
        val shown = createInvoice("21", "tea")
        // Lowercased so the decoder gets a single letter case, whatever case the QR holds.
        val decoded = Bolt11Decoder.decode(scanScreen().lowercase())
        assertEquals(21L, decoded.amountSats)
        assertEquals("tea", decoded.memo)
        // The payment hash ties the scanned code to the invoice the view model shows.
        assertEquals(shown.paymentHash, decoded.paymentHash)
    }

    @Test
    fun paidInvoiceShowsTheSuccessView() {
        startPaymentService()
        val shown = createInvoice("21", "tea")
        // Bob pays the shown invoice through the server; the screen must notice it.
        standIn.stub.pay(standIn.bob, shown.bolt11)
        waitFor(hasText(strings.paymentReceived))
        compose.onNode(hasText(strings.details)).performClick()
    }

    @Test
    fun paymentToAnotherInvoiceLeavesTheShownOneWaiting() {
        startPaymentService()
        createInvoice("21", "tea")
        val before = balanceSats()!!
        // Another Alice invoice of 5 is paid; once the balance has risen by 5, the payment was
        // seen, and yet the shown invoice must still wait.
        standIn.stub.pay(standIn.bob, standIn.stub.createInvoice(standIn.alice, 5, "tip"))
        compose.waitUntil(15_000) { balanceSats() == before + 5 }
        compose.onNode(hasText(strings.waiting)).assertExists()
        compose.onNode(hasText(strings.paymentReceived)).assertDoesNotExist()
    }

    @Test
    fun lightningAddressShownIsTheStandIns() {
        openReceive()
        // The "@" text opens the lightning address view.
        waitFor(hasText("@"))
        compose.onNode(hasText("@")).performClick()
        waitFor(hasText(standIn.stub.lightningAddress(standIn.alice)))
        compose.onNode(hasContentDescription(strings.lightningAddressQrCode)).assertExists()
    }

    /** A withdraw link typed in Send moves to Receive, where its sheet asks for the amount. */
    private fun scanWithdrawLinkInSend() {
        val send = hasText(strings.tabSend) and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab)
        waitFor(send)
        compose.onNode(send).performClick()
        // The link goes in the Send field; Continue must lead to the withdraw sheet.
        compose.onNode(hasSetTextAction()).performTextInput(standIn.stub.lnurl(standIn.bob, true))
        compose.onNode(hasText(strings.continueButton)).performClick()
        waitFor(hasText(strings.withdrawFrom))
        // Clears any amount the sheet filled in, so each test types its own.
        compose.onNode(hasSetTextAction()).performTextClearance()
    }

    @Test
    fun lnurlWithdrawWithinRangeRaisesTheBalance() {
        scanWithdrawLinkInSend()
        // Server balance in millisats, so 500 sats raise it by 500_000.
        val before = standIn.alice.balanceMsat()
        compose.onNode(hasSetTextAction()).performTextInput("500")
        compose.onNode(hasText(strings.withdrawButton)).performClick()
        // Reading the screen runs the main looper, where the withdraw goes on.
        compose.waitUntil(15_000) {
            compose.onAllNodes(hasText(strings.tabReceive)).fetchSemanticsNodes()
            standIn.alice.balanceMsat() == before + 500_000
        }
    }

    @Test
    fun lnurlWithdrawOutOfRangeIsRefused() {
        scanWithdrawLinkInSend()
        val before = standIn.alice.balanceMsat()
        // 10001 is one above the 10_000 maximum that the error names, so no withdraw happens and
        // the balance stays the same.
        compose.onNode(hasSetTextAction()).performTextInput("10001")
        compose.onNode(hasText(strings.withdrawButton)).performClick()
        compose.onNode(hasText(strings.maximumSats(10_000))).assertExists()
        assertEquals(before, standIn.alice.balanceMsat())
    }

    @Test
    fun nfcButtonEmulatesTheShownInvoice() {
        val shown = createInvoice("21", "tea")
        compose.onNode(hasContentDescription(strings.qrNfcStart)).performClick()
        // The NDEF file the HCE service answers with (NdefHceServiceTest reads it over APDUs): its
        // two length bytes, then the message.
        val file = NdefHceService.ndefFileBytes!!
        val message = NdefMessage(file.copyOfRange(2, file.size))
        assertEquals("lightning:${shown.bolt11}", message.records[0].toUri().toString())
    }
}
