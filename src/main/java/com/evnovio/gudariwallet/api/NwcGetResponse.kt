/*
 * Bundles one NwcKey together with a list of NwcBudget records.
 */
package com.evnovio.gudariwallet.api

data class NwcGetResponse(
    val data: NwcKey,
    val budgets: List<NwcBudget>
)
