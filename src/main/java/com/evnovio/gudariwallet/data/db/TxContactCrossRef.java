/*
 * Holds one link between a payment hash and a contact, with a role string and a creation time. The
 * only constructor stamps createdAt from the clock, so a row built here always carries the moment
 * of construction. equals, hashCode and toString cover all four fields, createdAt included.
 */
package com.evnovio.gudariwallet.data.db;

import unnamed.in2;
import unnamed.wp1;

/** Link between a payment hash and a contact, stamped when created. */
public final class TxContactCrossRef {
    public final String paymentHash;

    public final String contactId;

    /**
     * Free-form string; no values are checked here.
     */
    public final String role;

    public final long createdAt;

    /**
     * createdAt is not a parameter, so this constructor cannot rebuild a row with a stored time.
     * Two refs with the same hash, contact and role made in different milliseconds are unequal.
     */
    public TxContactCrossRef(String paymentHash, String contactId, String role) {
        long currentTimeMillis = System.currentTimeMillis();
        this.paymentHash = paymentHash;
        this.contactId = contactId;
        this.role = role;
        this.createdAt = currentTimeMillis;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TxContactCrossRef)) {
            return false;
        }
        TxContactCrossRef txContactCrossRef = (TxContactCrossRef) obj;
        // Because createdAt is compared too, equality here does not mean the same hash and contact
        // pair.
        return wp1.o(paymentHash, txContactCrossRef.paymentHash) && wp1.o(contactId, txContactCrossRef.contactId) && wp1.o(role, txContactCrossRef.role) && createdAt == txContactCrossRef.createdAt;
    }

    @Override
    public int hashCode() {
        String str = role;
        // paymentHash must be non-null, because its hashCode() is called directly. A null role
        // adds 0.
        return Long.hashCode(createdAt) + ((in2.b(paymentHash.hashCode() * 31, 31, contactId) + (str == null ? 0 : str.hashCode())) * 31);
    }

    @Override
    public String toString() {
        StringBuilder sbK = in2.k("TxContactCrossRef(paymentHash=", paymentHash, ", contactId=", contactId, ", role=");
        sbK.append(role);
        sbK.append(", createdAt=");
        sbK.append(createdAt);
        sbK.append(")");
        return sbK.toString();
    }
}
