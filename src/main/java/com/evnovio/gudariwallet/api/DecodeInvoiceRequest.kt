/*
 * Body for decodeInvoice, carrying the string to decode in data.
 */
package com.evnovio.gudariwallet.api

data class DecodeInvoiceRequest(val data: String)
