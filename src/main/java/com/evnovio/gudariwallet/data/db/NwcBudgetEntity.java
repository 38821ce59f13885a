/*
 * Holds one budget row as an immutable value: an int id, a pubkey, a budget and the amount already
 * used (both named in msats), an int refreshWindow and a creation time. equals compares all six
 * fields. hashCode and toString are built from the same fields through the in2 and rt2 helpers.
 */
package com.evnovio.gudariwallet.data.db;

import unnamed.in2;
import unnamed.rt2;
import unnamed.wp1;

public final class NwcBudgetEntity {

    public final int id;

    public final String pubkey;

    /**
     * A long, so amounts beyond int range fit.
     */
    public final long budgetMsats;

    public final int refreshWindow;

    public final long createdAt;

    /**
     * Stored beside budgetMsats; nothing in this class ties it to the budget or resets it.
     */
    public final long usedBudgetMsats;

    public NwcBudgetEntity(int id, String pubkey, long budgetMsats, int refreshWindow, long createdAt, long usedBudgetMsats) {
        this.id = id;
        this.pubkey = pubkey;
        this.budgetMsats = budgetMsats;
        this.refreshWindow = refreshWindow;
        this.createdAt = createdAt;
        this.usedBudgetMsats = usedBudgetMsats;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof NwcBudgetEntity)) {
            return false;
        }
        NwcBudgetEntity nwcBudgetEntity = (NwcBudgetEntity) obj;
        // id and the longs are compared with ==, and pubkey with wp1.o.
        return id == nwcBudgetEntity.id && wp1.o(pubkey, nwcBudgetEntity.pubkey) && budgetMsats == nwcBudgetEntity.budgetMsats && refreshWindow == nwcBudgetEntity.refreshWindow && createdAt == nwcBudgetEntity.createdAt && usedBudgetMsats == nwcBudgetEntity.usedBudgetMsats;
    }

    @Override
    public int hashCode() {
        // Fields are folded in declaration order, and usedBudgetMsats is added last outside the
        // nested helpers.
        return Long.hashCode(usedBudgetMsats) + in2.a(rt2.d(refreshWindow, in2.a(in2.b(Integer.hashCode(id) * 31, 31, pubkey), 31, budgetMsats), 31), 31, createdAt);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("NwcBudgetEntity(id=");
        sb.append(id);
        sb.append(", pubkey=");
        sb.append(pubkey);
        sb.append(", budgetMsats=");
        sb.append(budgetMsats);
        sb.append(", refreshWindow=");
        sb.append(refreshWindow);
        sb.append(", createdAt=");
        sb.append(createdAt);
        sb.append(", usedBudgetMsats=");
        // in2.g receives the last value, the closing text and the builder, and its result is
        // returned as the string.
        return in2.g(usedBudgetMsats, ")", sb);
    }
}
