/*
 * Retrofit endpoint NodeAliasClient tries second, fetching node JSON with pubkey in the path.
 */
package com.evnovio.gudariwallet.api

import retrofit2.http.GET
import retrofit2.http.Path

interface OneMlApi {
    @GET("node/{pubkey}/json")
    suspend fun getNode(
        @Path("pubkey") pubkey: String
    ): OneMlNodeResponse
}
