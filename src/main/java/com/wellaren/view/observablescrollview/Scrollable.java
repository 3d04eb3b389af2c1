package com.wellaren.view.observablescrollview;

/**
 * A scroll view that reports its scroll events to callbacks.
 */
public interface Scrollable {

    void setScrollViewCallbacks(ObservableScrollViewCallbacks listener);

    int getCurrentScrollY();
}
