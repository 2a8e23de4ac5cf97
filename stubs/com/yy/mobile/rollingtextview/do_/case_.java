/*
 * Stand-in for the outside RollingTextView library: how a changed character rolls through its
 * char order.
 */
package com.yy.mobile.rollingtextview.do_;

public final class case_ {
    /** True: always forward through the order, wrapping round; false: the shortest way. */
    public final boolean carry;
    /** The direction of a carry strategy; null for the plain one (it rolls up going forward, down going back). */
    public final for_ direction;

    private case_(boolean carry, for_ direction) {
        this.carry = carry;
        this.direction = direction;
    }

    /** Plain strategy: each character rolls the shortest way round its order. */
    public static case_ for__3() {
        return new case_(false, null);
    }

    /** Carry strategy: each character rolls forward round its order, like an odometer wheel, in the given direction. */
    public static case_ do__6(for_ direction) {
        return new case_(true, direction);
    }
}
