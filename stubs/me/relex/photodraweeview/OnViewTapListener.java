// Stands in for PhotoDraweeView's OnViewTapListener (the library is not served).
package me.relex.photodraweeview;

import android.view.View;

public interface OnViewTapListener {
    /** A single tap (not the start of a double tap) at x, y in the view. */
    void onViewTap(View view, float x, float y);
}
