/*
 * Single shared Gson instance, built on first access, that decodes SuccessAction values through
 * SuccessActionAdapter.
 */
package com.evnovio.gudariwallet.api

import com.google.gson.Gson
import com.google.gson.GsonBuilder

object GsonProvider {
    val gson: Gson = GsonBuilder()
        .registerTypeAdapter(SuccessAction::class.java, SuccessActionAdapter())
        .create()
}
