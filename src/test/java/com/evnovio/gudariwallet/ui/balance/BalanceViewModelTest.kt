/*
 * Builds a BalanceViewModel over the real LNbits client and repository, using the credentials
 * StandInRule stores, and a BalancePrefsStore that the test shares with it. The await extension
 * runs the main looper every 10 ms until the predicate holds or 10 s pass. It returns the last
 * state either way, so the casts after it fail when the deadline was hit. The tests cover a
 * recently saved balance being used without the server, and errors carrying the last known
 * balance.
 */
package com.evnovio.gudariwallet.ui.balance

import android.os.Looper
import com.evnovio.gudariwallet.StandInRule
import com.evnovio.gudariwallet.api.LNbitsClient
import com.evnovio.gudariwallet.data.BalancePrefsStore
import com.evnovio.gudariwallet.data.LNbitsWalletRepository
import com.evnovio.gudariwallet.security.EncryptedSecretStore
import com.evnovio.gudariwallet.ui.BalanceState
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The balance rules against the stand-in, whose Alice holds 100 000 sats. */
@RunWith(RobolectricTestRunner::class)
class BalanceViewModelTest {

    @get:Rule
    val standIn = StandInRule(onboarded = true)

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Being lazy, the store is built on first use in a test body, after the rule has run. The test
     * and the view model then share this one instance.
     */
    private val prefs by lazy { BalancePrefsStore(app) }

    private fun balanceVm(): BalanceViewModel {
        val secrets = EncryptedSecretStore(app)
        return BalanceViewModel(LNbitsWalletRepository(LNbitsClient.create(secrets), secrets), prefs)
    }

    /** Runs the main looper until [done] holds for the state, and returns that state. */
    private fun BalanceViewModel.await(done: (BalanceState) -> Boolean): BalanceState {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done(balanceState.value) && System.currentTimeMillis() < deadline) {
            // The view model's state updates run on the main looper, which Robolectric runs only
            // when it is idled.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return balanceState.value
    }

    @Test
    fun aBalanceSavedWithinTheHourIsShownWithoutAskingTheServer() {
        runBlocking { prefs.persistBalance(42) }
        val vm = balanceVm()
        val state = vm.await { it is BalanceState.Success }
        assertEquals(42L, (state as BalanceState.Success).sats)
        // The wait and idle give any server answer time to land; a fetch would turn 42 into 100
        // 000.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(42L, (vm.balanceState.value as BalanceState.Success).sats)
    }

    @Test
    fun aFailedFetchKeepsTheLastKnownBalanceAsStale() {
        // Failing is set before the view model exists, since the Error awaited next comes from the
        // view model's own first fetch, with no refresh called.
        standIn.stub.failNextRequests(1_000)
        val vm = balanceVm()
        // Nothing known yet: the error has no stale balance.
        assertNull((vm.await { it is BalanceState.Error } as BalanceState.Error).staleSats)

        // 0 turns failing off, so the refresh reaches the 100 000 balance.
        standIn.stub.failNextRequests(0)
        vm.refreshBalance()
        assertEquals(100_000L, (vm.await { it is BalanceState.Success } as BalanceState.Success).sats)

        standIn.stub.failNextRequests(1_000)
        vm.refreshBalance()
        // staleSats carries the last success, 100 000, into the error.
        assertEquals(100_000L, (vm.await { it is BalanceState.Error } as BalanceState.Error).staleSats)
    }
}
