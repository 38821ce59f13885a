/*
 * Retrofit service that fetches one Lightning node's details by public key.
 */
package com.evnovio.gudariwallet.api

import retrofit2.http.GET
import retrofit2.http.Path

interface MempoolApi {
    /**
     * This path is relative, so Retrofit resolves it against the base URL.
     */
    @GET("api/v1/lightning/nodes/{pubkey}")
    suspend fun getNode(@Path("pubkey") pubkey: String): MempoolNodeResponse
}
