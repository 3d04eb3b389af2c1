// Stands in for ViewPagerIndicator's PageIndicator (the served build takes a support-library
// ViewPager, not androidx): the members this app calls.
package com.viewpagerindicator;

import androidx.viewpager.widget.ViewPager;

/**
 * An indicator bound to a ViewPager; it passes the pager's page changes on to its own listener.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {

    void setViewPager(ViewPager viewPager);

    void setCurrentItem(int item);

    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
}
