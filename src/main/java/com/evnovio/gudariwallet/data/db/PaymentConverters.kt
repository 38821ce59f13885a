/*
 * Turns a PaymentExtra into JSON text for a Room column and back again using the shared Gson
 * instance; a null value or null column maps to null in both directions.
 */
package com.evnovio.gudariwallet.data.db

import androidx.room.TypeConverter
import com.evnovio.gudariwallet.api.GsonProvider
import com.evnovio.gudariwallet.api.PaymentExtra
import kotlin.jvm.JvmStatic

object PaymentConverters {
    private val gson = GsonProvider.gson

    @JvmStatic
    @TypeConverter
    fun fromExtra(extra: PaymentExtra?): String? {
        return extra?.let { gson.toJson(it) }
    }

    @JvmStatic
    @TypeConverter
    fun toExtra(json: String?): PaymentExtra? {
        return json?.let { gson.fromJson(it, PaymentExtra::class.java) }
    }
}
