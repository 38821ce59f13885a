/*
 * One route hint hop: a node key, an optional channel id, a base fee in msat, ppmFee and a CLTV
 * delta. Every field except the key defaults to null or zero.
 */
package com.evnovio.gudariwallet.api

import com.google.gson.annotations.SerializedName

data class RouteHintHop(
    @SerializedName("public_key")
    val publicKey: String,
    @SerializedName("short_channel_id")
    val shortChannelId: String? = null,
    @SerializedName("base_fee")
    val baseFeeMsat: Long = 0,
    @SerializedName("ppm_fee")
    val ppmFee: Long = 0,
    @SerializedName("cltv_expiry_delta")
    val cltvExpiryDelta: Int = 0
)
