/*
 * A tagged message, URL and description, each nullable. SuccessActionAdapter builds it from either
 * a plain string or an object.
 */
package com.evnovio.gudariwallet.api

import com.google.gson.annotations.SerializedName

data class SuccessAction(
    @SerializedName("tag")
    val tag: String?,
    @SerializedName("message")
    val message: String?,
    @SerializedName("url")
    val url: String?,
    @SerializedName("description")
    val description: String?
)
