/*
 * Holds one payment as Gson reads it from JSON, mapped through snake_case @SerializedName keys,
 * with amount and fee kept in millisatoshis. The last three fields have no annotation, so they map
 * to their own property names. Computed properties turn the stored values into whole-sat sizes and
 * a direction flag. fromPayment builds an outgoing record locally from sat values.
 */
package com.evnovio.gudariwallet.api

import com.evnovio.gudariwallet.util.WalletConstants
import com.google.gson.annotations.SerializedName

data class PaymentRecord(
    @SerializedName("payment_hash")
    val paymentHash: String,
    @SerializedName("checking_id")
    val checkingId: String,
    @SerializedName("amount")
    val amountMsat: Long,
    @SerializedName("fee")
    val feeMsat: Long,
    @SerializedName("memo")
    val memo: String?,
    @SerializedName("time")
    val time: String,
    @SerializedName("status")
    val status: String,
    @SerializedName("bolt11")
    val bolt11: String?,
    @SerializedName("pending")
    val pending: Boolean,
    @SerializedName("preimage")
    val preimage: String?,
    @SerializedName("extra")
    val extra: PaymentExtra?,
    // Campos adicionales para pagos minimal (declarados al final)
    val createdAt: Long? = null,
    val pubkey: String? = null,
    val alias: String? = null
) {
    /**
     * Size only: abs drops the sign before integer division, so any sub-sat remainder is cut off.
     * The direction must come from isOutgoing.
     */
    val amountSat: Long
        get() = kotlin.math.abs(amountMsat) / WalletConstants.MSAT_PER_SAT

    /**
     * Same rounding as amountSat: the sign is dropped and the remainder is cut off.
     */
    val feeSat: Long
        get() = kotlin.math.abs(feeMsat) / WalletConstants.MSAT_PER_SAT

    /**
     * Only a negative amount counts as sent, so zero reads as incoming.
     */
    val isOutgoing: Boolean
        get() = amountMsat < 0

    /**
     * Utility constructor for cases when only essential data is available (e.g. right after sending a payment).
     */
    companion object {
        fun fromPayment(
            paymentHash: String,
            amountSats: Long,
            feeSats: Long?,
            bolt11: String?,
            memo: String?,
            pubkey: String?,
            alias: String?
        ): PaymentRecord {
            // Fields a fresh send can't know are fixed here. checkingId reuses the hash, and time
            // is the current Unix seconds as text. The status is complete and not pending, with no
            // preimage, extra or createdAt. A null fee counts as zero, and negating the amount
            // makes isOutgoing true.
            return PaymentRecord(
                paymentHash = paymentHash,
                checkingId = paymentHash,
                amountMsat = -(amountSats * WalletConstants.MSAT_PER_SAT), // negative because it is an outgoing payment
                feeMsat = (feeSats ?: 0L) * WalletConstants.MSAT_PER_SAT,
                memo = memo,
                time = (System.currentTimeMillis() / 1000L).toString(),
                status = "complete",
                bolt11 = bolt11,
                pending = false,
                preimage = null,
                extra = null,
                pubkey = pubkey,
                alias = alias
            )
        }
    }
}
