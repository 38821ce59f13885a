/*
 * Holds one payment address belonging to a contact as an immutable value: its own id, the owning
 * contactId, a type, the address text, an optional label, a default flag and the time it was
 * added. The second constructor creates a fresh address, generating the id and time itself.
 * equals, hashCode and toString cover all seven fields.
 */
package com.evnovio.gudariwallet.data.db;

import java.util.UUID;

import unnamed.in2;
import unnamed.wp1;

public final class PaymentAddressEntity {
    /**
     * Must be non-null, because hashCode calls id.hashCode() directly.
     */
    public final String id;

    /**
     * The same key that ContactDao's observePaymentAddresses, deletePaymentAddresses and
     * clearDefaultAddress take as contactId.
     */
    public final String contactId;

    public final String type;

    public final String address;

    public final String label;

    /**
     * ContactDao's clearDefaultAddress works per contact and type, so the flag is meant to be read
     * within that pair.
     */
    public final boolean isDefault;
    public final long addedAt;

    public PaymentAddressEntity(String id, String contactId, String type, String address, String label, boolean isDefault, long addedAt) {
        this.id = id;
        this.contactId = contactId;
        this.type = type;
        this.address = address;
        this.label = label;
        this.isDefault = isDefault;
        this.addedAt = addedAt;
    }

    /** New address with a random id, stamped now; bit 16 of [i] drops the label. */
    public PaymentAddressEntity(String contactId, String type, String address, String label, boolean isDefault, int i) {
        // Example: i = 16 stores a null label whatever is passed, while i = 0 keeps the label.
        // Each call draws a new random UUID and reads the clock in milliseconds since the epoch,
        // so two calls with the same arguments give entities that differ in id and are not equal.
        this(UUID.randomUUID().toString(), contactId, type, address, (i & 16) != 0 ? null : label, isDefault, System.currentTimeMillis());
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PaymentAddressEntity)) {
            return false;
        }
        PaymentAddressEntity paymentAddressEntity = (PaymentAddressEntity) obj;
        return wp1.o(id, paymentAddressEntity.id) && wp1.o(contactId, paymentAddressEntity.contactId) && wp1.o(type, paymentAddressEntity.type) && wp1.o(address, paymentAddressEntity.address) && wp1.o(label, paymentAddressEntity.label) && isDefault == paymentAddressEntity.isDefault && addedAt == paymentAddressEntity.addedAt;
    }

    @Override
    public int hashCode() {
        String str = label;
        // A null label adds 0. isDefault is folded through in2.c, and addedAt is added last.
        return Long.hashCode(addedAt) + in2.c((in2.b(in2.b(in2.b(id.hashCode() * 31, 31, contactId), 31, type), 31, address) + (str == null ? 0 : str.hashCode())) * 31, 31, isDefault);
    }

    @Override
    public String toString() {
        StringBuilder sbK = in2.k("PaymentAddressEntity(id=", id, ", contactId=", contactId, ", type=");
        in2.n(sbK, type, ", address=", address, ", label=");
        sbK.append(label);
        sbK.append(", isDefault=");
        sbK.append(isDefault);
        sbK.append(", addedAt=");
        sbK.append(addedAt);
        sbK.append(")");
        return sbK.toString();
    }
}
