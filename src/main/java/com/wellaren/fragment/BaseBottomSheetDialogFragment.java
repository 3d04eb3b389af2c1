/*
 * Base bottom-sheet dialog fragment that opens fully expanded and narrows its window the same way
 * as the menu bottom sheet dialog. The window is created non-focusable and copies the activity's
 * system UI flags. When the dialog shows, focusability is restored and the layout is pushed to the
 * window manager, then the sheet is expanded and the width applied. The navigation bar takes the
 * dark or light sheet background from the theme manager. Canceling forwards to an optional dismiss
 * listener.
 */
package com.wellaren.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.wellaren.context.ApplicationContext;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.las.ratitas.fans.R;

public class BaseBottomSheetDialogFragment extends BottomSheetDialogFragment {
    public ApplicationContext appContext;
    /**
     * Read only in onCreateDialog, so it must be changed before the dialog is created; false
     * removes the dimming behind the sheet.
     */
    public boolean dimBehind = true;
    /**
     * Called only from onCancel, for example on a back press or an outside tap.
     */
    public DialogInterface.OnDismissListener dismissListener;

    public static void refreshDialogLayout(BaseBottomSheetDialogFragment dialogFragment, Dialog dialog) {
        dialogFragment.updateDialogLayout(dialog);
    }

    @Override
    public int getTheme() {
        return R.style.BottomSheetDialogLight;
    }

    /**
     * Clears the non-focusable flag set by setupDialogWindow, then has the window manager re-apply
     * the shown window's attributes so the change affects the visible window. Because it uses
     * getDialog(), it needs the fragment's dialog to exist.
     */
    public final void updateDialogLayout(Dialog dialog) {
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        WindowManager windowManager = (WindowManager)getActivity().getSystemService(Context.WINDOW_SERVICE);
        windowManager.updateViewLayout(getDialog().getWindow().getDecorView(), getDialog().getWindow().getAttributes());
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached here, because onCreateDialog reads appContext.themeManager.
        this.appContext = (ApplicationContext)getContext().getApplicationContext();
        setStyle(STYLE_NO_FRAME, 0);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // The dim flag comes from the dialog theme, so it is cleared only on request.
        if (!dimBehind) {
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }

        setupDialogWindow(dialog);

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Width example: a 1440×2560 px screen gives 1440; with a 720 px cap the width becomes
        // 720.
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        width = width <= height ? width : height;
        int maxWidth = getContext().getResources().getDimensionPixelSize(R.dimen.menu_bottom_sheet_max_width);
        width = maxWidth <= width ? maxWidth : width;
        Window window = dialog.getWindow();
        // This flag must be set for setNavigationBarColor to tint the bar.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (appContext.themeManager.isDarkTheme()) {
            window.setNavigationBarColor(getResources().getColor(R.color.bottomsheet_background_dark));
        } else {
            window.setNavigationBarColor(getResources().getColor(R.color.bottomsheet_background_light));
        }
        // An effectively final copy that the anonymous show listener can capture.
        int finalWidth = width;
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // Focusability is restored first, then the sheet opens fully expanded, skipping
                // the collapsed state. A computed width of 0 or less falls back to MATCH_PARENT.
                BaseBottomSheetDialogFragment.refreshDialogLayout(BaseBottomSheetDialogFragment.this, dialog);
                BottomSheetBehavior behavior = BottomSheetBehavior.from((FrameLayout) dialog.findViewById(R.id.design_bottom_sheet));
                behavior.setSkipCollapsed(true);
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                dialog.getWindow().setLayout(finalWidth > 0 ? finalWidth : ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                BaseBottomSheetDialogFragment.this.getDialog().setCanceledOnTouchOutside(true);
            }
        });
        // Outside taps cancel the dialog, which reaches onCancel and the dismiss listener.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    public final void setupDialogWindow(Dialog dialog) {
        // The same flag value is used as mask and value, so only NOT_FOCUSABLE is turned on. The
        // decor view takes the activity's current system UI visibility flags.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.getWindow().getDecorView().setSystemUiVisibility(getActivity().getWindow().getDecorView().getSystemUiVisibility());
    }

    public void setDismissListener(DialogInterface.OnDismissListener listener) {
        dismissListener = listener;
    }
}
