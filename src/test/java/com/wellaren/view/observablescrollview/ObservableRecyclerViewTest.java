package com.wellaren.view.observablescrollview;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ObservableRecyclerViewTest {

    @Test
    public void liftingTheFingerReportsWhichWayTheGestureScrolled() {
        Context context = RuntimeEnvironment.getApplication();
        ObservableRecyclerView list = new ObservableRecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View row = new View(parent.getContext());
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new RecyclerView.ViewHolder(row) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 50;
            }
        });
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 1000);

        final List<String> reports = new ArrayList<>();
        list.setScrollViewCallbacks(new ObservableScrollViewCallbacks() {
            @Override
            public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
                reports.add("scroll " + scrollY + " " + firstScroll + " " + dragging);
            }

            @Override
            public void onDownMotionEvent() {
                reports.add("down");
            }

            @Override
            public void onUpOrCancelMotionEvent(ScrollState scrollState) {
                reports.add(scrollState.name());
            }
        });

        touch(list, MotionEvent.ACTION_DOWN);
        list.scrollBy(0, 300);
        list.scrollBy(0, 50);
        touch(list, MotionEvent.ACTION_UP);
        touch(list, MotionEvent.ACTION_DOWN);
        list.scrollBy(0, -200);
        touch(list, MotionEvent.ACTION_CANCEL);
        touch(list, MotionEvent.ACTION_DOWN);
        touch(list, MotionEvent.ACTION_UP);

        assertEquals("[down, scroll 300 true true, scroll 350 false true, UP,"
                + " down, scroll 150 true true, DOWN,"
                + " down, STOP]", reports.toString());
    }

    private static void touch(View view, int action) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, 200, 500, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
