// Stands in for lantouzi's WheelView (not served): a horizontal picker over the given items, a
// mark per item and the centred item's label in the highlight colour. Dragging or flinging moves
// it; it settles on the nearest item; a tap on an item centres it.
package com.lantouzi.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends View {

    public interface OnWheelItemSelectedListener {
        /** The item at the centre changed while the wheel moves. */
        void onWheelItemChanged(WheelView wheelView, int position);

        /** The wheel came to rest on this item, or it was selected by {@link #selectIndex(int)}. */
        void onWheelItemSelected(WheelView wheelView, int position);
    }

    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float itemWidth;
    private final OverScroller scroller;
    private final GestureDetector gestures;
    private List<String> items = new ArrayList<>();
    private OnWheelItemSelectedListener listener;
    private int selectedIndex;
    private int centredIndex;
    private boolean settling;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        itemWidth = 24 * density;
        markPaint.setStrokeWidth(density);
        markPaint.setColor(Color.GRAY);
        highlightPaint.setStrokeWidth(2 * density);
        highlightPaint.setColor(Color.RED);
        highlightPaint.setTextAlign(Paint.Align.CENTER);
        highlightPaint.setTextSize(12 * density);
        scroller = new OverScroller(context);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                scrollTo(clampScroll(getScrollX() + distanceX), 0);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                scroller.fling(getScrollX(), 0, (int) -velocityX, 0, 0, maxScroll(), 0, 0);
                settling = true;
                postInvalidateOnAnimation();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                int index = Math.round((getScrollX() + e.getX() - getWidth() / 2f) / itemWidth);
                settleOn(Math.max(0, Math.min(items.size() - 1, index)));
                return true;
            }
        });
    }

    public void setItems(List<String> items) {
        this.items = items == null ? new ArrayList<String>() : items;
        selectedIndex = Math.min(selectedIndex, Math.max(0, this.items.size() - 1));
        centredIndex = selectedIndex;
        scrollTo(Math.round(selectedIndex * itemWidth), 0);
        invalidate();
    }

    public void setMarkColor(int color) {
        markPaint.setColor(color);
        invalidate();
    }

    public void setHighlightColor(int color) {
        highlightPaint.setColor(color);
        invalidate();
    }

    public void setOnWheelItemSelectedListener(OnWheelItemSelectedListener listener) {
        this.listener = listener;
    }

    /** Centres the item at once; the listener hears of it when the selection changes. */
    public void selectIndex(int index) {
        scroller.forceFinished(true);
        settling = false;
        scrollTo(Math.round(index * itemWidth), 0);
        select(index);
    }

    private void select(int index) {
        centredIndex = index;
        if (index != selectedIndex) {
            selectedIndex = index;
            if (listener != null) {
                listener.onWheelItemSelected(this, index);
            }
        }
        invalidate();
    }

    private void settleOn(int index) {
        scroller.startScroll(getScrollX(), 0, Math.round(index * itemWidth) - getScrollX(), 0);
        settling = true;
        postInvalidateOnAnimation();
    }

    private int maxScroll() {
        return Math.round(Math.max(0, items.size() - 1) * itemWidth);
    }

    private int clampScroll(float x) {
        return Math.round(Math.max(0, Math.min(maxScroll(), x)));
    }

    private int nearestIndex() {
        return Math.max(0, Math.min(items.size() - 1, Math.round(getScrollX() / itemWidth)));
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        int index = nearestIndex();
        if (index != centredIndex && !items.isEmpty()) {
            centredIndex = index;
            if (listener != null) {
                listener.onWheelItemChanged(this, index);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = gestures.onTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && !settling && !items.isEmpty()) {
            settleOn(nearestIndex());
        }
        if (action == MotionEvent.ACTION_DOWN) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return handled || super.onTouchEvent(event);
    }

    @Override
    public void computeScroll() {
        if (!settling) {
            return;
        }
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            postInvalidateOnAnimation();
        } else {
            settling = false;
            int index = nearestIndex();
            if (getScrollX() != Math.round(index * itemWidth)) {
                // A fling stops between items: go on to the nearest one.
                settleOn(index);
            } else if (!items.isEmpty()) {
                select(index);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) Math.ceil(getPaddingTop() + getPaddingBottom() + 3 * highlightPaint.getTextSize());
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The view is scrolled by getScrollX(), so item i is drawn at centre + i * itemWidth.
        float centre = getWidth() / 2f;
        float top = getPaddingTop();
        float bottom = getHeight() - getPaddingBottom() - highlightPaint.getTextSize() * 1.5f;
        for (int i = 0; i < items.size(); i++) {
            float x = centre + i * itemWidth;
            if (i == centredIndex) {
                canvas.drawLine(x, top, x, bottom, highlightPaint);
                canvas.drawText(items.get(i), x, getHeight() - getPaddingBottom() - highlightPaint.getTextSize() * 0.3f, highlightPaint);
            } else {
                float inset = (bottom - top) / 4f;
                canvas.drawLine(x, top + inset, x, bottom - inset, markPaint);
            }
        }
    }
}
