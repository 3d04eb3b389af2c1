package com.wellaren.view.observablescrollview;

/**
 * A scrolling view that reports its scrolling to {@link ObservableScrollViewCallbacks}.
 */
public interface Scrollable {

    void setScrollViewCallbacks(ObservableScrollViewCallbacks callbacks);

    /**
     * Vertical scroll offset in pixels.
     */
    int getCurrentScrollY();
}
