/*
 * Stand-in for com.rd.animation.type.AnimationType (PageIndicatorView library): that library is on
 * no package registry this build can use. The stand-in indicator draws FILL as hollow unselected
 * dots and a filled selected one, NONE as filled dots in two colours.
 */
package com.rd.animation.type;

/** How the dots of a PageIndicatorView change with the page. */
public enum AnimationType {
    NONE,
    FILL
}
