/*
 * Builds a vertical list of text rows from a menu resource for a bottom sheet. The constructor
 * adds an optional header; inflateMenu inflates the resource into a MenuBuilder, skips hidden and
 * excluded items, and adds one full-width row per remaining item with its title and icon, colored
 * for a dark or light sheet.
 */
package lib.sheet.menu.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;

import java.util.List;

import app.common.util.DisplayUtils;

/**
 * A bottom sheet's menu: one row per visible item of a menu resource, minus the excluded ids;
 * a tap on a row goes to the MenuClickListener.
 */
public class BottomMenuView extends LinearLayout {
    public enum Layout { LIST }

    public interface MenuClickListener {
        boolean onMenuItemClick(MenuItem item);
    }

    private final MenuClickListener listener;
    private final boolean dark;

    public BottomMenuView(Context context, Layout layout, View header, MenuClickListener listener, boolean dark) {
        super(context);
        this.listener = listener;
        this.dark = dark;
        setOrientation(VERTICAL);
        if (header != null) {
            addView(header);
        }
    }

    @SuppressLint("RestrictedApi")
    public void inflateMenu(int menuRes, List<Integer> excludedIds) {
        // MenuBuilder is a library-internal class, hence the RestrictedApi suppression;
        // MenuInflater needs a Menu instance to fill.
        Menu menu = new MenuBuilder(getContext());
        new MenuInflater(getContext()).inflate(menuRes, menu);
        // 16dp in pixels, used both as row padding on every side and as the gap between icon and
        // title.
        int padding = DisplayUtils.dpToPx(getContext(), 16f);
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);
            // A null excludedIds excludes nothing; each call appends rows, so inflating twice
            // duplicates them.
            if (!item.isVisible() || (excludedIds != null && excludedIds.contains(item.getItemId()))) {
                continue;
            }
            TextView row = new TextView(getContext());
            row.setText(item.getTitle());
            row.setTextColor(dark ? Color.WHITE : Color.BLACK);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(padding, padding, padding, padding);
            row.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
            row.setCompoundDrawablePadding(padding);
            // The listener's boolean result is ignored here.
            row.setOnClickListener(v -> listener.onMenuItemClick(item));
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }
}
