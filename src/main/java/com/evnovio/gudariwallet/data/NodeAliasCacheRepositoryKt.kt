@file:JvmName("NodeAliasCacheRepositoryKt")

package com.evnovio.gudariwallet.data

/**
 * Private to this file, so only code in this file sees it.
 */
private const val TAG = "NodeAliasCacheRepository"
