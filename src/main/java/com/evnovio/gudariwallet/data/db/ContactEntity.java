/*
 * Holds one contact as an immutable value: an id, a local alias, profile fields (displayName,
 * name, pictureUrl, nostrPubkey, nip05, about), a Lightning address and creation and update times.
 * The copy helper builds an updated contact that keeps every other field, with a bit mask deciding
 * whether the passed alias and address are used. equals, hashCode and toString all cover the same
 * eleven fields.
 */
package com.evnovio.gudariwallet.data.db;

import unnamed.in2;
import unnamed.wp1;

public final class ContactEntity {
    /**
     * Must be non-null: hashCode calls id.hashCode() with no null check, while every other string
     * field may be null.
     */
    public final String id;
    public final String localAlias;
    public final String displayName;
    public final String name;
    public final String pictureUrl;
    public final String nostrPubkey;
    public final String nip05;
    public final String about;
    public final String lnAddress;
    public final long createdAt;
    public final long updatedAt;

    public ContactEntity(String id,
                         String localAlias,
                         String displayName,
                         String name,
                         String pictureUrl,
                         String nostrPubkey,
                         String nip05,
                         String about,
                         String lnAddress,
                         long createdAt,
                         long updatedAt) {
        this.id = id;
        this.localAlias = localAlias;
        this.displayName = displayName;
        this.name = name;
        this.pictureUrl = pictureUrl;
        this.nostrPubkey = nostrPubkey;
        this.nip05 = nip05;
        this.about = about;
        this.lnAddress = lnAddress;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
    }

    /** Copies [entity]; bit 2 of [i] keeps the old alias, bit 0x100 keeps the old Lightning address. */
    public static ContactEntity copy(ContactEntity entity, String localAlias, String lnAddress, long updatedAt, int i) {
        // Example: i = 2 keeps the old alias and takes the passed lnAddress. i = 0x102 keeps both
        // old values, so only updatedAt changes. i = 0 takes both arguments, even if they are
        // null.
        String alias = (i & 2) != 0 ? entity.localAlias : localAlias;
        String addr = (i & 0x100) != 0 ? entity.lnAddress : lnAddress;
        // id, the profile fields and createdAt always come from entity. updatedAt always comes
        // from the argument and is never the old value.
        return new ContactEntity(entity.id, alias, entity.displayName, entity.name, entity.pictureUrl,
                entity.nostrPubkey, entity.nip05, entity.about, addr, entity.createdAt, updatedAt);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ContactEntity)) {
            return false;
        }
        ContactEntity contactEntity = (ContactEntity) obj;
        // Every field must match: the strings are compared with wp1.o and the longs with ==. Two
        // copies differing only in updatedAt are therefore not equal.
        return wp1.o(id, contactEntity.id) && wp1.o(localAlias, contactEntity.localAlias) && wp1.o(displayName, contactEntity.displayName) && wp1.o(name, contactEntity.name) && wp1.o(pictureUrl, contactEntity.pictureUrl) && wp1.o(nostrPubkey, contactEntity.nostrPubkey) && wp1.o(nip05, contactEntity.nip05) && wp1.o(about, contactEntity.about) && wp1.o(lnAddress, contactEntity.lnAddress) && createdAt == contactEntity.createdAt && updatedAt == contactEntity.updatedAt;
    }

    @Override
    public int hashCode() {
        // Folds the fields in declaration order with multiplier 31, and a null string adds 0.
        // Overflow wraps as normal int arithmetic.
        int iHashCode = id.hashCode() * 31;
        String str = localAlias;
        int iHashCode2 = (iHashCode + (str == null ? 0 : str.hashCode())) * 31;
        String str2 = displayName;
        int iHashCode3 = (iHashCode2 + (str2 == null ? 0 : str2.hashCode())) * 31;
        String str3 = name;
        int iHashCode4 = (iHashCode3 + (str3 == null ? 0 : str3.hashCode())) * 31;
        String str4 = pictureUrl;
        int iHashCode5 = (iHashCode4 + (str4 == null ? 0 : str4.hashCode())) * 31;
        String str5 = nostrPubkey;
        int iHashCode6 = (iHashCode5 + (str5 == null ? 0 : str5.hashCode())) * 31;
        String str6 = nip05;
        int iHashCode7 = (iHashCode6 + (str6 == null ? 0 : str6.hashCode())) * 31;
        String str7 = about;
        int iHashCode8 = (iHashCode7 + (str7 == null ? 0 : str7.hashCode())) * 31;
        String str8 = lnAddress;
        // createdAt is folded in through in2.a, and updatedAt is added last without a further
        // multiply.
        return Long.hashCode(updatedAt) + in2.a((iHashCode8 + (str8 != null ? str8.hashCode() : 0)) * 31, 31, createdAt);
    }

    @Override
    public String toString() {
        StringBuilder sbK = in2.k("ContactEntity(id=", id, ", localAlias=", localAlias, ", displayName=");
        in2.n(sbK, displayName, ", name=", name, ", pictureUrl=");
        in2.n(sbK, pictureUrl, ", nostrPubkey=", nostrPubkey, ", nip05=");
        in2.n(sbK, nip05, ", about=", about, ", lnAddress=");
        // A null lnAddress is printed as the text "null" by StringBuilder.append.
        sbK.append(lnAddress);
        sbK.append(", createdAt=");
        sbK.append(createdAt);
        sbK.append(", updatedAt=");
        sbK.append(updatedAt);
        sbK.append(")");
        return sbK.toString();
    }
}
