/*
 * ViewPager transformer that leaves pages at or left of center untouched and fades and shrinks the
 * page arriving from the right. Example: at position 0.5 the alpha is 0.5, the scale is 0.75 +
 * 0.25 × 0.5 = 0.875, and the translation is −0.5 × width.
 */
package com.wellaren.fragment;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class DepthPageTransformer implements ViewPager.PageTransformer {
    public static float MIN_SCALE = 0.75f;

    @Override
    public void transformPage(View view, float position) {
        int pageWidth = view.getWidth();

        // The outer bands beyond two pages set only alpha, so any translation or scale from
        // earlier frames stays.
        if (position < -2) { // [-Infinity,-2)
            view.setAlpha(1);
        } else if (position < -1) { // [-2,-1)
            view.setAlpha(0);
        } else if (position <= 0) { // [-1,0]
            view.setAlpha(1);
            view.setTranslationX(0);
            view.setScaleX(1);
            view.setScaleY(1);
        } else if (position <= 1) { // (0,1]
            view.setAlpha(1 - position);
            // Offsets the page's normal slide, so it stays in place while fading.
            view.setTranslationX(pageWidth * -position);

            // Scale the page down (between MIN_SCALE and 1)
            float scaleFactor = MIN_SCALE
                    + (1 - MIN_SCALE) * (1 - Math.abs(position));
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);
        } else if (position > 2) { // (2,+Infinity]
            view.setAlpha(1);
        } else { // (1,2]
            view.setAlpha(0);
        }
    }
}
