/*
 * Stand-in for the outside RollingTextView library: the direction a carry strategy rolls in.
 */
package com.yy.mobile.rollingtextview.do_;

public enum for_ {
    /** Characters move down; the next one comes in from above. */
    SCROLL_DOWN
}
