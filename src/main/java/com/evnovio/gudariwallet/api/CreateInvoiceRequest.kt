/*
 * Request body for createInvoice, serialized field by field under the same names.
 */
package com.evnovio.gudariwallet.api

data class CreateInvoiceRequest(
    val out: Boolean,
    val amount: Long,
    val memo: String
)
