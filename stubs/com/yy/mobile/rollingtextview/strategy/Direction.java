/*
 * Stand-in for the outside RollingTextView library: the direction a same-direction strategy rolls in.
 */
package com.yy.mobile.rollingtextview.strategy;

/**
 * Only SCROLL_DOWN exists in this stub, unlike the library's Direction, which also has SCROLL_UP,
 * SCROLL_LEFT and SCROLL_RIGHT.
 */
public enum Direction {
    /** Characters move down; the next one comes in from above. */
    SCROLL_DOWN
}
