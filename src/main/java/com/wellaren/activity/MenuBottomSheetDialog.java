/*
 * Bottom sheet dialog whose window is narrowed once the framework has created it. The width is the
 * shorter screen side, capped by the menu_bottom_sheet_max_width dimension, and the height fills
 * the screen. For example, a 1080×1920 px screen with a 600 px cap gives 600; if the computed
 * width is 0 or less, the window falls back to MATCH_PARENT.
 */
package com.wellaren.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.las.ratitas.fans.R;

public class MenuBottomSheetDialog extends BottomSheetDialog {

    public MenuBottomSheetDialog(@NonNull Context context, @StyleRes int theme) {
        super(context, theme);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        width = width <= height ? width : height;
        int maxWidth = getContext().getResources().getDimensionPixelSize(R.dimen.menu_bottom_sheet_max_width);
        width = maxWidth <= width ? maxWidth : width;
        width = width > 0 ? width : ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setLayout(width, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
