/*
 * Adds a tap-to-clear icon to a text field. The icon sits on the chosen side as a compound
 * drawable only while the field holds text, and a finger lifted over that strip empties the field.
 * init sizes the icon from the text size, onTextChanged and setClearIconLocation refresh it
 * through updateIcon, and onTouchEvent turns a tap on it into setText("").
 */
package com.wellaren.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

/**
 * An EditText that shows a clear icon on one side while it holds text; a tap on the icon empties
 * it.
 */
public class ClearableEditText extends AppCompatEditText {

    public enum Location {
        LEFT,
        RIGHT
    }

    private Location location = Location.RIGHT;
    private Drawable clearIcon;

    public ClearableEditText(Context context) {
        super(context);
        init();
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClearableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        clearIcon = ContextCompat.getDrawable(getContext(), android.R.drawable.ic_menu_close_clear_cancel);
        // Square icon 1.2 times the text size, so a 20px text size gives 24px per side; bounds are
        // needed because setCompoundDrawables draws with the drawable's own bounds.
        int size = (int) (getTextSize() * 1.2f);
        clearIcon.setBounds(0, 0, size, size);
        updateIcon();
    }

    public void setClearIconLocation(Location location) {
        this.location = location;
        updateIcon();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Also called from the super constructor, before the icon exists.
        if (clearIcon != null) {
            updateIcon();
        }
    }

    private void updateIcon() {
        Drawable icon = length() > 0 ? clearIcon : null;
        // Keeps the top and bottom drawables already set and clears the opposite side, so
        // switching location leaves no second icon behind.
        Drawable[] current = getCompoundDrawables();
        if (location == Location.LEFT) {
            setCompoundDrawables(icon, current[1], null, current[3]);
        } else {
            setCompoundDrawables(null, current[1], icon, current[3]);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (length() > 0 && event.getActionMasked() == MotionEvent.ACTION_UP) {
            // Hit strip is icon width plus drawable padding, measured from the padded edge; with
            // width 300, right padding 10, icon 24 and padding 8, a lift at x >= 258 clears.
            int iconWidth = clearIcon.getBounds().width() + getCompoundDrawablePadding();
            boolean onIcon = location == Location.LEFT
                    ? event.getX() <= getPaddingLeft() + iconWidth
                    : event.getX() >= getWidth() - getPaddingRight() - iconWidth;
            if (onIcon) {
                // setText fires onTextChanged, which hides the icon again; returning true consumes
                // the up so no click follows.
                setText("");
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
