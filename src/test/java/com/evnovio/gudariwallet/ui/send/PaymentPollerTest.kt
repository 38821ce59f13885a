/*
 * Checks that PaymentPoller treats a failed getPaymentDetail call as "try again" rather than as a
 * result, and returns Settled once a later answer reports the payment paid.
 */
package com.evnovio.gudariwallet.ui.send

import com.evnovio.gudariwallet.api.PaymentDetailResponse
import com.evnovio.gudariwallet.data.WalletRepository
import java.io.IOException
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Proxy
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class PaymentPollerTest {

    /**
     * Every call on this proxy throws, naming the method; the test repository below delegates to
     * it, so any repository call besides getPaymentDetail fails the test.
     */
    private val unexpected = Proxy.newProxyInstance(
        WalletRepository::class.java.classLoader, arrayOf(WalletRepository::class.java),
        InvocationHandler { _, method, _ -> error("unexpected ${method.name}") }
    ) as WalletRepository

    @Test
    fun aFailedFetchKeepsPollingUntilThePaymentSettles() = runBlocking {
        // Answers are used in order: first a timeout, then a paid response with no details.
        val answers = mutableListOf<() -> PaymentDetailResponse>(
            { throw IOException("timeout") },
            { PaymentDetailResponse(paid = true, details = null) },
        )
        val repo = object : WalletRepository by unexpected {
            // Each poll takes the next answer; a third call would throw IndexOutOfBoundsException.
            override suspend fun getPaymentDetail(checkingId: String) = answers.removeAt(0)()
        }

        // A 1 ms interval keeps the test fast, and five attempts leave room beyond the two answers
        // given.
        val result = PaymentPoller(repo).poll("hash", intervalMs = 1, maxAttempts = 5)

        // The null in Settled is the details field of the paid response.
        assertEquals(PaymentPoller.PollResult.Settled(null), result)
    }
}
