package com.rd.animation.type;

/**
 * Stand-in for PageIndicatorView's animation types (the library isn't served): NONE switches the
 * selected dot at once, COLOR blends the dots' colours as the pages move.
 */
public enum AnimationType {
    NONE,
    COLOR
}
