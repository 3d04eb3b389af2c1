// Stands in for Duolingo's rtl-viewpager RtlViewPager (not served): an androidx ViewPager; the
// callers use only ViewPager's own members. Pages keep left-to-right order in RTL layouts.
package com.duolingo.open.rtlviewpager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class RtlViewPager extends ViewPager {

    public RtlViewPager(Context context) {
        super(context);
    }

    public RtlViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
