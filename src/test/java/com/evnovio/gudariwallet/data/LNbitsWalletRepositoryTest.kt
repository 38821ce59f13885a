package com.evnovio.gudariwallet.data

import android.app.Application
import com.evnovio.gudariwallet.api.LNbitsClient
import com.evnovio.gudariwallet.api.NwcNewBudget
import com.evnovio.gudariwallet.api.NwcRegistrationRequest
import com.evnovio.gudariwallet.security.EncryptedSecretStore
import com.evnovio.gudariwallet.util.parseApiError
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import retrofit2.HttpException
import stub.lnbits.LnbitsStub

/**
 * The repository as WalletViewModelFactory builds it (encrypted store, LNbitsClient), against the
 * LNbits stand-in. The app's wallet is Alice; Bob is the other side.
 */
// A plain Application: these tests need none of the app's start-up.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LNbitsWalletRepositoryTest {

    private val app: Application = RuntimeEnvironment.getApplication()
    private lateinit var stub: LnbitsStub
    private lateinit var alice: LnbitsStub.Wallet
    private lateinit var bob: LnbitsStub.Wallet
    private lateinit var repo: WalletRepository

    @Before
    fun setUp(): Unit = runBlocking {
        stub = LnbitsStub.start(0)
        alice = stub.wallet("Alice")
        bob = stub.wallet("Bob")
        repo = repositoryWith(alice.invoiceKey)
    }

    @After
    fun tearDown() = stub.stop()

    /**
     * Every call writes to the same store and overwrites what an earlier call saved; only the
     * invoice key varies, and Alice's admin key is always used.
     */
    private suspend fun repositoryWith(invoiceKey: String): WalletRepository {
        val secrets = EncryptedSecretStore(app)
        // Saved as a user would type it, without the trailing slash.
        secrets.saveCredentials(stub.baseUrl().trimEnd('/'), invoiceKey, alice.adminKey)
        return LNbitsWalletRepository(LNbitsClient.create(secrets), secrets)
    }

    @Test
    fun balanceIsTheWalletsInSats() = runBlocking {
        assertEquals(alice.balanceMsat() / 1000, repo.getBalance().sats)
    }

    @Test
    fun wrongKeyIsRefused() = runBlocking {
        val error = runCatching { repositoryWith("not-a-key").getBalance() }.exceptionOrNull()
        assertEquals(401, (error as HttpException).code())
        assertEquals("Wallet key is invalid — check settings", parseApiError(error))
    }

    @Test
    fun createdInvoiceDecodesOnTheDeviceAndIsReportedPaidOnceSettled() = runBlocking {
        // A 21-sat invoice with the memo "tea" is created on the server and then decoded by the
        // repository, which must give back the same amount, memo and hash.
        val invoice = repo.createInvoice(21, "tea")
        val decoded = repo.decodeBolt11(invoice.bolt11)
        assertEquals(21L, decoded.amountSats)
        assertEquals("tea", decoded.memo)
        assertEquals(invoice.paymentHash, decoded.paymentHash)
        // No n field: the payee is recovered from the signature.
        assertEquals(stub.nodePubkey(), decoded.payee)
        // The invoice reads as not received before Bob pays it and as received once stub.pay has
        // settled it.
        assertFalse(repo.isPaymentReceived(invoice.paymentHash))

        stub.pay(bob, invoice.bolt11)
        assertTrue(repo.isPaymentReceived(invoice.paymentHash))
    }

    @Test
    fun paidInvoiceMovesTheBalanceAndAppearsInHistoryWithItsDetail() = runBlocking {
        val before = repo.getBalance().sats
        // Alice pays Bob's 1 000-sat invoice. The exact equality below expects no fee, and history
        // shows the payment as -1 000 000 msat.
        val paid = repo.payBolt11(stub.createInvoice(bob, 1_000, "rent"))

        assertEquals(before - 1_000, repo.getBalance().sats)
        // The payment just made is expected first, which relies on the history being ordered
        // newest first.
        val latest = repo.getPayments(offset = 0, limit = 10).first()
        assertEquals(paid.paymentHash, latest.paymentHash)
        assertEquals(-1_000_000L, latest.amountMsat)
        assertTrue(repo.getPaymentDetail(latest.checkingId).paid)
        val page = repo.getPaymentsPaginated(offset = 0, limit = 10)
        // Requiring total to equal data.size assumes the whole history fits in the 10-row page.
        assertEquals(page.total, page.data.size)
        assertEquals(paid.paymentHash, page.data.first().paymentHash)
    }

    @Test
    fun lnurlPayThroughTheServer() = runBlocking {
        val code = stub.lnurl(bob, false)
        val scanned = repo.scanLnurl(code)
        assertEquals("payRequest", scanned.tag)
        // The link's limits come back in sats, and the domain is the callback host, 127.0.0.1.
        assertEquals(1L, scanned.minSats)
        assertEquals(1_000_000L, scanned.maxSats)
        assertEquals("127.0.0.1", scanned.domain)
        assertTrue(scanned.description.isNotEmpty())

        val bobBefore = bob.balanceMsat()
        // 5 000 000 msat is 5 000 sats; Bob's balance, kept in msat, must rise by exactly that
        // amount.
        repo.payLnurl(scanned.rawRes, code, amountMsat = 5_000_000, comment = "hi")
        assertEquals(bobBefore + 5_000_000, bob.balanceMsat())
    }

    @Test
    fun lnurlPayResolvedOnTheDevice() = runBlocking {
        val scanned = repo.scanLnurlDirect(stub.lnurl(bob, false))
        assertEquals("payRequest", scanned.tag)
        // Bob's Lightning address resolves to the same pay link as the code, so the two
        // descriptions match.
        assertEquals(scanned.description, repo.scanLnurl(stub.lightningAddress(bob)).description)

        val bobBefore = bob.balanceMsat()
        repo.payLnurlDirect(scanned.rawRes, amountMsat = 2_000_000, comment = "thanks & more")
        assertEquals(bobBefore + 2_000_000, bob.balanceMsat())
    }

    @Test
    fun lnurlWithdrawPaysOurInvoice() = runBlocking {
        val withdraw = repo.scanLnurlDirect(stub.lnurl(bob, true)).rawRes
        assertEquals("withdrawRequest", withdraw.tag)
        val invoice = repo.createInvoice(5, "withdraw")

        val res = repo.executeWithdraw(withdraw.callback!!, withdraw.k1!!, invoice.bolt11)

        assertEquals("OK", res.status)
        assertTrue(repo.isPaymentReceived(invoice.paymentHash))
    }

    @Test
    fun lightningAddressComesFromThePayLinkUsername() = runBlocking {
        assertEquals(stub.lightningAddress(alice), repo.getLightningAddress())
    }

    @Test
    fun fiatRateAndCurrencies() = runBlocking {
        // Only a positive EUR rate and EUR's presence in the list are checked, not an exact value.
        assertTrue(repo.getFiatRate("EUR") > 0.0)
        assertTrue("EUR" in repo.getSupportedCurrencies())
    }

    @Test
    fun nwcKeyLifecycle() = runBlocking {
        // 64 hex characters, the length of an x-only public key.
        val pubkey = "ab".repeat(32)
        // Registers the pay and invoice permissions, a description, 0 as given, and one budget of
        // 1 000 000 with 86 400, the number of seconds in a day.
        repo.registerNwcKey(
            pubkey,
            NwcRegistrationRequest(listOf("pay", "invoice"), "test app", 0, listOf(NwcNewBudget(1_000_000, 86_400))),
        )
        assertEquals("test app", repo.getNwcKey(pubkey).data.description)
        assertEquals(listOf(pubkey), repo.getNwcKeys().map { it.data.pubkey })
        // The pairing URL is requested for a key other than the registered one and is only checked
        // for its scheme.
        assertTrue(repo.getNwcPairingUrl("cd".repeat(32)).startsWith("nostr+walletconnect://"))
        assertTrue(repo.getNwcPermissions().isNotEmpty())
        assertTrue(repo.getNwcConfig().containsKey("relay"))

        repo.deleteNwcKey(pubkey)
        assertTrue(repo.getNwcKeys().isEmpty())
    }
}
