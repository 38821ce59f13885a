/*
 * Reply of getFiatRate for one currency, holding a rate and a price.
 */
package com.evnovio.gudariwallet.api

data class FiatRateResponse(
    val rate: Double,
    val price: Double
)
