/*
 * Recolors a menu item's icon with a color resource; the icon is wrapped and mutated first so the
 * tint does not spread to other users of the same drawable.
 */
package core.common.support;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

public final class MenuTintHelper {

    private MenuTintHelper() {
    }

    public static void tint(Context context, MenuItem item, int colorRes) {
        Drawable icon = item.getIcon();
        // Items without an icon are left unchanged.
        if (icon != null) {
            icon = DrawableCompat.wrap(icon).mutate();
            DrawableCompat.setTint(icon, ContextCompat.getColor(context, colorRes));
            item.setIcon(icon);
        }
    }
}
