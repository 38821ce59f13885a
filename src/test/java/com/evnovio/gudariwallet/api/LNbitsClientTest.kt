/*
 * Tests LNbitsClient against two MockWebServer instances: one plays the LNbits server, whose base
 * URL comes from a SecretStore, and the other plays an unrelated LNURL host. The tests show that
 * the client reads the base URL from the store on each request rather than when it is created, and
 * that it sends the invoice key as X-Api-Key. They also show that absolute URLs go to their own
 * host untouched, and that a success action with null fields still parses.
 */
package com.evnovio.gudariwallet.api

import com.evnovio.gudariwallet.security.Credentials
import com.evnovio.gudariwallet.security.SecretStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test

class LNbitsClientTest {

    private val lnbits = MockWebServer()
    private val lnurlHost = MockWebServer()

    /** Only the base URL and the invoice key are read by these calls. */
    private class FixedSecrets(var url: String) : SecretStore {
        override val credentials: Flow<Credentials> = flowOf(Credentials.getDefaultInstance())
        override suspend fun saveCredentials(baseUrl: String, invoiceKey: String, adminKey: String) = Unit
        // This is the only member that changes state, so a test can move the base URL after the
        // client has been built.
        override suspend fun saveBaseUrl(baseUrl: String) { url = baseUrl }
        override suspend fun saveInvoiceKey(invoiceKey: String) = Unit
        override suspend fun saveAdminKey(adminKey: String) = Unit
        override suspend fun setOnboarded() = Unit
        override suspend fun baseUrl(): String = url
        override suspend fun invoiceKey(): String = "inv"
        override suspend fun adminKey(): String = "adm"
        override suspend fun isOnboarded(): Boolean = true
    }

    @After
    fun stop() {
        lnbits.shutdown()
        lnurlHost.shutdown()
    }

    @Test
    fun baseUrlIsReadWhenEachRequestIsMadeAndMayLackTheTrailingSlash() = runBlocking {
        val secrets = FixedSecrets("")
        val api = LNbitsClient.create(secrets)
        // Saved after the client was built, without a trailing slash and under a sub-path.
        secrets.saveBaseUrl(lnbits.url("/lnbits").toString().trimEnd('/'))
        lnbits.enqueue(MockResponse().setBody("""{"id":"w1","name":"Main","balance":21000}"""))

        val wallet = api.getWallet("inv")

        assertEquals(21000L, wallet.balance)
        val recorded = lnbits.takeRequest()
        // The /lnbits prefix is kept, so the API path is joined onto the saved sub-path, with the
        // missing slash added between them.
        assertEquals("/lnbits/api/v1/wallet", recorded.path)
        assertEquals("inv", recorded.getHeader("X-Api-Key"))
    }

    @Test
    fun absoluteUrlsToOtherHostsPassThroughUntouched() = runBlocking {
        val api = LNbitsClient.create(FixedSecrets(lnbits.url("/").toString()))
        lnurlHost.enqueue(MockResponse().setBody("""{"pr":"lnbc1x","routes":[]}"""))

        // The callback is a full URL on another host, so it is requested there as it stands, query
        // included.
        val res = api.fetchLnurlCallback(lnurlHost.url("/cb?amount=1000").toString())

        assertEquals("lnbc1x", res.pr)
        assertEquals("/cb?amount=1000", lnurlHost.takeRequest().path)
        // A request count of 0 shows that nothing reached the LNbits server during the callback.
        assertEquals(0, lnbits.requestCount)
    }

    @Test
    fun aSuccessActionWithNullFieldsStillReadsThePayment() = runBlocking {
        val api = LNbitsClient.create(FixedSecrets(lnbits.url("/").toString()))
        lnbits.enqueue(MockResponse().setBody("""{"paid":true,"details":{"payment_hash":"h","checking_id":"h",
            "amount":-5000,"fee":0,"memo":"Pizza","time":"1700000000","status":"success","pending":false,
            "extra":{"tag":"lnurlp","success_action":{"tag":"message","message":"Thanks","url":null,"description":null}}}}"""))

        val action = api.getPaymentDetail("inv", "h").details?.extra?.successAction

        // A null url and description come through as nulls instead of failing the parse of the
        // whole payment.
        assertEquals(SuccessAction(tag = "message", message = "Thanks", url = null, description = null), action)
    }
}
