/*
 * Stand-in for the outside RollingTextView library: how a changed character rolls through its
 * char order.
 */
package com.yy.mobile.rollingtextview.strategy;

public final class Strategy {
    /** True: always forward through the order, wrapping round; false: the shortest way. */
    public final boolean sameDirection;
    /** The direction of a same-direction strategy; null for the normal one (it rolls up going forward, down going back). */
    public final Direction direction;

    private Strategy(boolean sameDirection, Direction direction) {
        this.sameDirection = sameDirection;
        this.direction = direction;
    }

    /** Normal strategy: each character rolls the shortest way round its order. */
    public static Strategy NormalAnimation() {
        return new Strategy(false, null);
    }

    /** Same-direction strategy: each character rolls forward round its order, like an odometer wheel, in the given direction. */
    public static Strategy SameDirectionAnimation(Direction direction) {
        return new Strategy(true, direction);
    }
}
