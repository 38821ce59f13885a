/*
 * Keeps only alias and public_key from the node JSON, and Gson ignores any other keys.
 */
package com.evnovio.gudariwallet.api

data class MempoolNodeResponse(
    val alias: String?,
    val public_key: String?
)
