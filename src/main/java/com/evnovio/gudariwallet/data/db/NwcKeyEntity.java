/*
 * Holds one key record, keyed by pubkey, as an immutable value: the wallet string, a description,
 * an expiry time, a permissions string, and creation, last-use and cached-at times. equals,
 * hashCode and toString each cover all eight fields in declaration order.
 */
package com.evnovio.gudariwallet.data.db;

import unnamed.in2;
import unnamed.wp1;

public final class NwcKeyEntity {

    /**
     * Must be non-null: hashCode calls pubkey.hashCode() directly, while wallet, description and
     * permissions pass through in2.b.
     */
    public final String pubkey;

    public final String wallet;

    public final String description;

    public final long expiresAt;

    /**
     * A single string; its format is not interpreted anywhere in this class.
     */
    public final String permissions;

    public final long createdAt;

    public final long lastUsed;

    /**
     * Part of equals, so two records that differ only in cachedAt are not equal.
     */
    public final long cachedAt;

    public NwcKeyEntity(String pubkey, String wallet, String description, long expiresAt, String permissions, long createdAt, long lastUsed, long cachedAt) {
        this.pubkey = pubkey;
        this.wallet = wallet;
        this.description = description;
        this.expiresAt = expiresAt;
        this.permissions = permissions;
        this.createdAt = createdAt;
        this.lastUsed = lastUsed;
        this.cachedAt = cachedAt;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof NwcKeyEntity)) {
            return false;
        }
        NwcKeyEntity nwcKeyEntity = (NwcKeyEntity) obj;
        return wp1.o(pubkey, nwcKeyEntity.pubkey) && wp1.o(wallet, nwcKeyEntity.wallet) && wp1.o(description, nwcKeyEntity.description) && expiresAt == nwcKeyEntity.expiresAt && wp1.o(permissions, nwcKeyEntity.permissions) && createdAt == nwcKeyEntity.createdAt && lastUsed == nwcKeyEntity.lastUsed && cachedAt == nwcKeyEntity.cachedAt;
    }

    @Override
    public int hashCode() {
        // Nested helpers fold pubkey, wallet, description, expiresAt, permissions, createdAt and
        // lastUsed in that order, and cachedAt is added last.
        return Long.hashCode(cachedAt) + in2.a(in2.a(in2.b(in2.a(in2.b(in2.b(pubkey.hashCode() * 31, 31, wallet), 31, description), 31, expiresAt), 31, permissions), 31, createdAt), 31, lastUsed);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("NwcKeyEntity(pubkey=");
        sb.append(pubkey);
        sb.append(", wallet=");
        sb.append(wallet);
        sb.append(", description=");
        sb.append(description);
        sb.append(", expiresAt=");
        sb.append(expiresAt);
        sb.append(", permissions=");
        sb.append(permissions);
        sb.append(", createdAt=");
        sb.append(createdAt);
        sb.append(", lastUsed=");
        sb.append(lastUsed);
        sb.append(", cachedAt=");
        return in2.g(cachedAt, ")", sb);
    }
}
