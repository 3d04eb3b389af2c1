package com.wellaren.view.observablescrollview;

/**
 * The direction of the last scroll gesture.
 */
public enum ScrollState {
    STOP, UP, DOWN
}
