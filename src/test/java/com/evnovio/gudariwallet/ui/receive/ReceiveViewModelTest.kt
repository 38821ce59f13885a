/*
 * Exercises ReceiveViewModel on a real WalletRepository chain (EncryptedSecretStore, LNbitsClient,
 * LNbitsWalletRepository) that talks to the server stub kept by StandInRule. JUnit runs the rule
 * around setUp, so the stub is in place before setUp builds the repository from the app's stored
 * secrets. Each test calls a view-model action and then either reads receiveState at once or lets
 * awaitState drain the main looper until the wanted state shows. Results are then checked through
 * the repository's decoder or the stub wallets' balances.
 */
package com.evnovio.gudariwallet.ui.receive

import android.app.Application
import android.os.Looper
import com.evnovio.gudariwallet.StandInRule
import com.evnovio.gudariwallet.api.LNbitsClient
import com.evnovio.gudariwallet.data.LNbitsWalletRepository
import com.evnovio.gudariwallet.data.WalletRepository
import com.evnovio.gudariwallet.security.EncryptedSecretStore
import com.evnovio.gudariwallet.ui.ReceiveState
import com.evnovio.gudariwallet.ui.balance.IncomingPaymentEvent
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** ReceiveViewModel against the LNbits stand-in. The app's wallet is Alice; Bob is the other side. */
// A plain Application: these tests need none of the app's start-up.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ReceiveViewModelTest {

    @get:Rule
    val standIn = StandInRule(onboarded = true)
    /**
     * These are getters rather than stored values, so each use reads the rule's current stub and
     * wallets at run time, not when the test object is built.
     */
    private val stub get() = standIn.stub
    private val alice get() = standIn.alice
    private val bob get() = standIn.bob
    private lateinit var repo: WalletRepository
    private lateinit var vm: ReceiveViewModel

    @Before
    fun setUp() {
        // The same store goes to the client and the repository, so both read the same credentials.
        val secrets = EncryptedSecretStore(RuntimeEnvironment.getApplication())
        repo = LNbitsWalletRepository(LNbitsClient.create(secrets), secrets)
        vm = ReceiveViewModel(repo)
    }

    /** Runs the main looper, where viewModelScope resumes, until the state is a [T]. */
    private inline fun <reified T : ReceiveState> awaitState(): T {
        // Ten seconds of wall-clock time, because the repository's network calls run on real
        // background threads.
        val deadline = System.currentTimeMillis() + 10_000
        while (true) {
            // Idling runs everything posted to the paused main looper, which is where
            // viewModelScope continuations land after the IO work ends.
            shadowOf(Looper.getMainLooper()).idle()
            val state = vm.receiveState.value
            if (state is T) return state
            // Fails with the last state seen, so a stuck Loading or Error state shows in the
            // message.
            check(System.currentTimeMillis() < deadline) { "state stayed $state" }
            // Sleeping gives the background calls time to finish before the next idle.
            Thread.sleep(20)
        }
    }

    @Test
    fun invoiceHoldsTheAmountAndMemo() {
        vm.createInvoice(21, "tea", "failed")
        val ready = awaitState<ReceiveState.InvoiceReady>()
        // Decoding the returned invoice shows that the amount and memo reached the server, not
        // just the state object.
        val decoded = runBlocking { repo.decodeBolt11(ready.bolt11) }
        assertEquals(21L, decoded.amountSats)
        assertEquals("tea", decoded.memo)
        assertEquals(decoded.paymentHash, ready.paymentHash)
        // expiresAt is in epoch seconds, so the clock is divided by 1000 before comparing.
        assertTrue(ready.expiresAt > System.currentTimeMillis() / 1000)
    }

    @Test
    fun onlyThePaymentOfTheShownInvoiceCompletesIt() {
        vm.createInvoice(21, "tea", "failed")
        val ready = awaitState<ReceiveState.InvoiceReady>()
        // Another invoice of the same wallet (a tip to the Lightning address, say) is paid first.
        val other = runBlocking { repo.createInvoice(5, "tip") }
        stub.pay(bob, other.bolt11)
        // An event whose payment hash differs from the shown invoice must leave the state equal to
        // the InvoiceReady object.
        vm.onIncomingPayment(IncomingPaymentEvent(5, "tip", other.paymentHash))
        assertEquals(ready, vm.receiveState.value)

        stub.pay(bob, ready.bolt11)
        vm.onIncomingPayment(IncomingPaymentEvent(21, "tea", ready.paymentHash))
        assertEquals(ReceiveState.PaymentReceived(21, "tea", ready.paymentHash), vm.receiveState.value)
    }

    @Test
    fun lnurlWithdrawWithinRangeRaisesTheBalance() {
        val lnurl = stub.lnurl(bob, true)
        vm.handleWithdrawResponse(runBlocking { repo.scanLnurlDirect(lnurl).rawRes }, lnurl)
        // handleWithdrawResponse sets the state synchronously; a cast failure here means it chose
        // another state.
        val withdraw = vm.receiveState.value as ReceiveState.LnurlWithdrawReady
        val before = alice.balanceMsat()

        vm.executeWithdraw(withdraw.k1, withdraw.callback, withdraw.minSats, withdraw.defaultDescription, "a", "b", "c")

        awaitState<ReceiveState.InvoiceReady>()
        // minSats is in sats and the balance in msat: a minSats of 10 should raise the balance by
        // 10 000 msat.
        assertEquals(before + withdraw.minSats * 1000, alice.balanceMsat())
    }
}
