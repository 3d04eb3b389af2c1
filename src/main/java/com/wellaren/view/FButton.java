/*
 * Gives a button a flat rounded background: setButtonColor replaces any background with a new
 * shape filled with the given color and with 4dp corners.
 */
package com.wellaren.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatButton;

/**
 * A flat button with rounded corners whose fill is set by {@link #setButtonColor(int)}.
 */
public class FButton extends AppCompatButton {

    public FButton(Context context) {
        super(context);
    }

    public FButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setButtonColor(int color) {
        GradientDrawable shape = new GradientDrawable();
        // The 4dp radius is converted with the display density, so on a density-2.0 screen the
        // corners are 8px.
        shape.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics()));
        shape.setColor(color);
        setBackground(shape);
    }
}
