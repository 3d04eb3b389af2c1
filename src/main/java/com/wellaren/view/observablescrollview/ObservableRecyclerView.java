/*
 * Turns a RecyclerView's scrolling and touch stream into callbacks for the listener set through
 * setScrollViewCallbacks. A finger down records the scroll offset and marks dragging and the next
 * scroll as first; each onScrolled reports the offset with those flags; the following up or cancel
 * compares the offset with the one at down and reports the direction. With no listener the state
 * is still tracked but nothing is reported.
 */
package com.wellaren.view.observablescrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView that reports each scroll, a finger going down, and the direction of the gesture
 * when the finger goes up or the gesture is cancelled.
 */
public class ObservableRecyclerView extends RecyclerView implements Scrollable {

    private ObservableScrollViewCallbacks callbacks;
    private boolean dragging;
    private boolean firstScroll;
    private int scrollYAtDown;

    public ObservableRecyclerView(Context context) {
        super(context);
    }

    public ObservableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setScrollViewCallbacks(ObservableScrollViewCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public int getCurrentScrollY() {
        return computeVerticalScrollOffset();
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        if (callbacks != null) {
            // Read then cleared, so only the first report after each down carries true.
            boolean first = firstScroll;
            firstScroll = false;
            callbacks.onScrollChanged(getCurrentScrollY(), first, dragging);
        }
    }

    // dispatchTouchEvent sees the whole gesture, also when a child (a clickable row) takes it.
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Set before super dispatches the down, so scrolls caused by this gesture already
                // see dragging true.
                dragging = true;
                firstScroll = true;
                scrollYAtDown = getCurrentScrollY();
                if (callbacks != null) {
                    callbacks.onDownMotionEvent();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only the first up or cancel after a down reports, so a gesture is never reported
                // twice.
                if (dragging) {
                    dragging = false;
                    if (callbacks != null) {
                        int scrollY = getCurrentScrollY();
                        ScrollState state = ScrollState.STOP;
                        // An offset that grew from 100 at down to 250 means the content moved
                        // toward its end, giving UP; equal offsets give STOP.
                        if (scrollY > scrollYAtDown) {
                            state = ScrollState.UP;
                        } else if (scrollY < scrollYAtDown) {
                            state = ScrollState.DOWN;
                        }
                        callbacks.onUpOrCancelMotionEvent(state);
                    }
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
