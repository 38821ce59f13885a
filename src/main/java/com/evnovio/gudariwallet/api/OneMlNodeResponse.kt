/*
 * Carries a nullable alias and pub_key, so callers must handle either being absent.
 */
package com.evnovio.gudariwallet.api

data class OneMlNodeResponse(
    val alias: String?,
    val pub_key: String?
)
