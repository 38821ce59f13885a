package com.evnovio.gudariwallet.api

import com.evnovio.gudariwallet.security.SecretStore
import com.evnovio.gudariwallet.util.WalletConstants
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import timber.log.Timber

private const val TAG = "LNbitsClient"

/**
 * Builds the Retrofit [LNbitsApi] and holds the one [OkHttpClient] the app talks to LNbits with.
 *
 * The server URL is saved during onboarding, after the client may already exist, so Retrofit is
 * built on a placeholder base URL and every request to it is pointed at the URL that the
 * [SecretStore] holds at the moment the request is made. Absolute `@Url` calls to other hosts
 * (LNURL callbacks, withdraw links) pass through untouched.
 */
object LNbitsClient {

    /** Host of the placeholder base URL; `.invalid` can never resolve to a real server. */
    private const val PLACEHOLDER_HOST = "lnbits.invalid"
    private const val PLACEHOLDER_BASE_URL = "http://$PLACEHOLDER_HOST/"

    /**
     * Shared client with the timeouts of [WalletConstants]. The live payment service opens its
     * WebSocket with it; OkHttp clears the read timeout once the socket is upgraded.
     */
    val httpClient: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(WalletConstants.CONNECT_TIMEOUT_S, TimeUnit.SECONDS)
        .readTimeout(WalletConstants.READ_TIMEOUT_S, TimeUnit.SECONDS)
        .writeTimeout(WalletConstants.WRITE_TIMEOUT_S, TimeUnit.SECONDS)
        .build()

    /**
     * Not suspending: the base URL is read from [secrets] per request, not here. The returned API
     * shares [httpClient]'s connection pool and dispatcher.
     */
    fun create(secrets: SecretStore): LNbitsApi {
        val client = httpClient.newBuilder()
            .addInterceptor(BaseUrlInterceptor(secrets))
            .build()
        return Retrofit.Builder()
            .baseUrl(PLACEHOLDER_BASE_URL)
            .client(client)
            // SuccessAction needs its adapter, which only GsonProvider's instance registers.
            .addConverterFactory(GsonConverterFactory.create(GsonProvider.gson))
            .build()
            .create(LNbitsApi::class.java)
    }

    /**
     * Rewrites requests aimed at the placeholder host onto the saved base URL, keeping the path
     * below the base URL's own path (so `https://host/lnbits` serves `https://host/lnbits/api/…`).
     */
    private class BaseUrlInterceptor(private val secrets: SecretStore) : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()
            if (request.url.host != PLACEHOLDER_HOST) return chain.proceed(request)

            // Interceptors run on OkHttp's threads, never the main thread, so blocking is safe.
            val saved = runBlocking { secrets.baseUrl() }.trim()
            // Only IOException reaches the caller cleanly from an interceptor.
            if (saved.isBlank()) throw IOException("LNbits server URL is not set")
            val withScheme = if ("://" in saved) saved else "https://$saved"
            val base = (if (withScheme.endsWith("/")) withScheme else "$withScheme/").toHttpUrlOrNull()
                ?: throw IOException("Invalid LNbits server URL")

            val relative = request.url.encodedPath.removePrefix("/") +
                (request.url.encodedQuery?.let { "?$it" } ?: "")
            val target = base.resolve(relative)
                ?: throw IOException("Cannot build LNbits URL for $relative")
            Timber.d("HTTP [LNBITS    ] ${request.method} ${target.encodedPath}")
            return chain.proceed(request.newBuilder().url(target).build())
        }
    }
}
