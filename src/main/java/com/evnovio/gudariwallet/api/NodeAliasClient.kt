package com.evnovio.gudariwallet.api

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Client API para resolver alias de un nodo Lightning.
 * Primero consulta mempool.space, y si falla consulta 1ml.com.
 */
class NodeAliasClient {

    companion object {
        /**
         * Base URLs of the two services, read when a client is built; the launcher and tests may
         * point them elsewhere (e.g. at the local stand-in) before that. Each must end in '/'.
         */
        var mempoolBaseUrl = "https://mempool.space/"
        var oneMlBaseUrl = "https://1ml.com/"
    }

    /**
     * One client serves both services; each call may wait up to 5 s to connect plus 5 s between
     * reads before failing.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(5, TimeUnit.SECONDS)
        .readTimeout(5, TimeUnit.SECONDS)
        .build()

    private val mempoolApi = Retrofit.Builder()
        .baseUrl(mempoolBaseUrl)
        .client(client)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(MempoolApi::class.java)

    private val oneMlApi = Retrofit.Builder()
        .baseUrl(oneMlBaseUrl)
        .client(client)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(OneMlApi::class.java)

    /**
     * A blank key returns null without any network call; the first non-blank alias found wins.
     */
    suspend fun resolveAlias(pubkey: String): String? {
        if (pubkey.isBlank()) return null

        // 1) Probar mempool.space primero
        mempoolApi.runCatching {
            // runCatching swallows network, HTTP and parsing exceptions, so any failure falls
            // through to 1ml.com.
            val response = getNode(pubkey)
            val alias = response.alias?.takeIf { it.isNotBlank() }
            // Because runCatching is inline, this return exits resolveAlias itself; a blank alias
            // counts as absent.
            if (alias != null) return alias
        }

        // 2) Si falla o no hay alias, probar 1ml.com
        oneMlApi.runCatching {
            val response = getNode(pubkey)
            val alias = response.alias?.takeIf { it.isNotBlank() }
            if (alias != null) return alias
        }

        // 3) Sin alias disponible
        return null
    }
}
