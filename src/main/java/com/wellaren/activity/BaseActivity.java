/*
 * Shared base activity that caches the app-wide ApplicationContext and reads its theme and scroll
 * state. It tints the status bar from the current theme, sets ApplicationContext.pauseOnScroll
 * true while the activity is resumed and false once it pauses, and crossfades the action bar to
 * new colors. onCreate must set appContext before anything reads it: updateStatusBarColor runs
 * there, before the framework's own onCreate.
 */
package com.wellaren.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;

import com.wellaren.context.ApplicationContext;

import app.common.util.ColorUtils;
import app.common.util.ErrorLogger;

public class BaseActivity extends AppCompatActivity {

    public ApplicationContext appContext;
    /**
     * Last color applied by setActionBarColor; while it is null the next color is set directly,
     * with no crossfade.
     */
    public Drawable backgroundDrawable = null;

    /**
     * Measured height of the activity's content view, which is 0 until the first layout pass.
     */
    public int getContentHeight() {
        return findViewById(android.R.id.content).getHeight();
    }

    public void updateStatusBarColor() {
        try {
            // Window.setStatusBarColor exists only from API 21, so older devices keep their
            // default bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.setStatusBarColor(Color.parseColor(appContext.themeManager.getCurrentTheme().ActionBarBgColor));
                // A contrast color other than white means the bar background is light, so
                // light-status-bar mode is requested for dark icons; this call replaces every
                // other system UI visibility flag on the decor view.
                if (ColorUtils.getContrastColor(appContext.themeManager.getCurrentTheme().ActionBarBgColor) != Color.WHITE) {
                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    public void hideSoftKeyboard(View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must come first, because updateStatusBarColor dereferences appContext.themeManager.
        this.appContext = (ApplicationContext) this.getApplicationContext();

        updateStatusBarColor();

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();

        appContext.pauseOnScroll = false;
    }

    @Override
    public void onResume() {
        appContext.pauseOnScroll = true;

        super.onResume();
    }
    
    /**
     * Example: moving from red to blue builds a two-layer drawable (red, blue) and fades between
     * them over 200 ms.
     */
    public void setActionBarColor(int color) {
        ColorDrawable newColor = new ColorDrawable(color);
        if (backgroundDrawable == null) {
            getSupportActionBar().setBackgroundDrawable(newColor);
        } else {
            TransitionDrawable td = new TransitionDrawable(new Drawable[] {backgroundDrawable, newColor});
            getSupportActionBar().setBackgroundDrawable(td);
            td.startTransition(200);
        }

        // Stored as the next transition's starting layer.
        backgroundDrawable = newColor;
    }
}
