package com.wellaren.view.observablescrollview;

/**
 * How a touch gesture on a scrolling view ended. UP: the finger moved the content up, so the
 * scroll position grew (the list moved toward its end). DOWN: the scroll position shrank. STOP:
 * the gesture did not scroll.
 */
public enum ScrollState {
    /**
     * Only the offsets are compared, so a gesture that scrolls away and back reports STOP.
     */
    STOP,
    UP,
    DOWN
}
