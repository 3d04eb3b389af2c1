/*
 * Builds a fresh Theme from the dark-theme setting and the colour resources on every call, with no
 * caching, so a change of setting shows at the next call. The snackbar styling applies the theme's
 * background colour, and the accent colour for the action text.
 */
package com.wellaren.context;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.las.ratitas.fans.R;

/**
 * The app's light or dark theme and the colours the screens take from it.
 */
public class ThemeManager {

    public static class Theme {
        public String ActionBarBgColor;
        public int accentColor;
        public int headerColor;
        public int snackbarColor;
    }

    public final Context context;
    public final Settings settings;

    public ThemeManager(Context context, Settings settings) {
        this.context = context;
        this.settings = settings;
    }

    public boolean isDarkTheme() {
        return settings.isDarkTheme();
    }

    public Theme getCurrentTheme() {
        boolean darkTheme = isDarkTheme();
        Theme theme = new Theme();
        // Masking drops the alpha byte and %06X prints the rest as six hex digits: 0xFF1E88E5
        // gives "#1E88E5", and 0xFF0000FF gives "#0000FF".
        theme.ActionBarBgColor = String.format("#%06X", 0xFFFFFF & color(darkTheme ? R.color.action_bar_dark : R.color.action_bar_light));
        theme.accentColor = color(R.color.accent);
        theme.headerColor = color(darkTheme ? R.color.header_dark : R.color.header_light);
        theme.snackbarColor = color(darkTheme ? R.color.snackbar_dark : R.color.snackbar_light);
        return theme;
    }

    public int getAccentColor() {
        // Builds a whole Theme to return one colour.
        return getCurrentTheme().accentColor;
    }

    public int getHeaderColor() {
        return getCurrentTheme().headerColor;
    }

    public void applySnackbarStyle(Snackbar snackbar) {
        snackbar.getView().setBackgroundColor(getCurrentTheme().snackbarColor);
        snackbar.setActionTextColor(getAccentColor());
    }

    private int color(int id) {
        return ContextCompat.getColor(context, id);
    }
}
