/*
 * Describes one pay link with its wallet and its min and max amount bounds.
 */
package com.evnovio.gudariwallet.api

data class LnurlpLink(
    val id: String,
    val wallet: String,
    val username: String?,
    val description: String?,
    val min: Long,
    val max: Long
)
