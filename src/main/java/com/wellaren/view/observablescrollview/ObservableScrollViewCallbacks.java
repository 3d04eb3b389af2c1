package com.wellaren.view.observablescrollview;

/**
 * Receives the scroll and touch reports of a {@link Scrollable}.
 */
public interface ObservableScrollViewCallbacks {

    /**
     * @param scrollY     the vertical scroll position in pixels
     * @param firstScroll true for the first report after a finger went down
     * @param dragging    true while a finger is on the view
     */
    void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging);

    /**
     * Called once per gesture, when the first finger goes down.
     */
    void onDownMotionEvent();

    /**
     * @param scrollState the direction the gesture scrolled the content
     */
    void onUpOrCancelMotionEvent(ScrollState scrollState);
}
