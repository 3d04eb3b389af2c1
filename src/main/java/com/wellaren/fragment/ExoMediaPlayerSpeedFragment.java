/*
 * A bottom sheet sets playback speed and the skip-silence toggle, and each change takes effect at
 * once. The wheel offers 19 string values from 0.2 to 2.0 in steps of 0.1. Selecting one stores
 * its parsed float in the settings and refreshes the mini player, and the toggle works the same
 * way. syncSpeedFromSettings copies the stored values back into the wheel, label and button. It
 * can only run after the list and those three views are set in onCreateView. Reset stores 1.0 and
 * off, then syncs and dismisses. Close only dismisses. Both notify dismissListener with null.
 */
package com.wellaren.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.button.MaterialButton;
import com.lantouzi.wheelview.WheelView;
import com.las.ratitas.fans.R;

import java.util.ArrayList;
import java.util.List;

public class ExoMediaPlayerSpeedFragment extends BaseBottomSheetDialogFragment {

    public TextView speedText;
    public WheelView speedWheel;
    public MaterialButton skipSilenceButton;
    public MaterialButton resetButton;
    public View closeButton;
    public List<String> speedValues;

    public static ExoMediaPlayerSpeedFragment newInstance() {
        return new ExoMediaPlayerSpeedFragment();
    }

    public final void syncSpeedFromSettings() {
        float savedSpeed = appContext.settings.getPlaybackSpeed();
        // Index 8 is "1.0" in speedValues. A stored speed that matches no entry, such as 1.25,
        // shows as 1.0x on the wheel while the setting itself stays unchanged.
        int selectedIndex = 8;
        for (int index = 0; index < speedValues.size(); index++) {
            // Matches by exact float equality on the parsed label. For example, a stored 1.5
            // matches "1.5" and selects index 13.
            if (Float.parseFloat(speedValues.get(index)) == savedSpeed) {
                selectedIndex = index;
                break;
            }
        }

        showSpeedLabel(selectedIndex);
        speedWheel.selectIndex(selectedIndex);
        updateSkipSilenceButton(appContext.settings.isSkipSilence());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.exo_media_player_speed_control, container, false);

        // color bottom sheet background
        if (appContext.themeManager.isDarkTheme()) {
            view.findViewById(R.id.media_player_frame).setBackgroundResource(R.drawable.bottomsheet_top_rounded_shape_dark);
        } else {
            view.findViewById(R.id.media_player_frame).setBackgroundResource(R.drawable.bottomsheet_top_rounded_shape_light);
        }

        // Wheel indices map straight into this list, so its order must keep "1.0" at the position
        // the sync default assumes.
        speedValues = new ArrayList<>();
        speedValues.add("0.2");
        speedValues.add("0.3");
        speedValues.add("0.4");
        speedValues.add("0.5");
        speedValues.add("0.6");
        speedValues.add("0.7");
        speedValues.add("0.8");
        speedValues.add("0.9");
        speedValues.add("1.0");
        speedValues.add("1.1");
        speedValues.add("1.2");
        speedValues.add("1.3");
        speedValues.add("1.4");
        speedValues.add("1.5");
        speedValues.add("1.6");
        speedValues.add("1.7");
        speedValues.add("1.8");
        speedValues.add("1.9");
        speedValues.add("2.0");

        speedText = view.findViewById(R.id.media_player_speed_wheel_text);
        speedWheel = view.findViewById(R.id.media_player_speed_wheel);

        if (appContext.themeManager.isDarkTheme()) {
            speedWheel.setMarkColor(getResources().getColor(R.color.speedwheel_mark_dark));
            speedWheel.setHighlightColor(getResources().getColor(R.color.speedwheel_hightlight_dark));
            speedText.setTextColor(getResources().getColor(R.color.speedwheel_hightlight_dark));
        } else {
            speedWheel.setMarkColor(getResources().getColor(R.color.speedwheel_mark_light));
            speedWheel.setHighlightColor(getResources().getColor(R.color.speedwheel_hightlight_light));
            speedText.setTextColor(getResources().getColor(R.color.speedwheel_hightlight_light));
        }

        speedWheel.setItems(speedValues);
        speedWheel.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {
            @Override
            public void onWheelItemSelected(WheelView wheelView, int i) {
                showSpeedLabel(i);
                // Wheel index i is the position in speedValues, so the stored speed is always one
                // of the listed values.
                appContext.settings.setPlaybackSpeed(Float.parseFloat(speedValues.get(i)));
                appContext.miniPlayer.refresh();
            }

            @Override
            public void onWheelItemChanged(WheelView view, int i) {

            }
        });

        skipSilenceButton = view.findViewById(R.id.media_player_skip_silence);
        skipSilenceButton.addOnCheckedChangeListener(new MaterialButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(MaterialButton button, boolean isChecked) {
                // The button's look is updated before the new value is stored and the mini player
                // refreshed, so the sheet and the player agree.
                updateSkipSilenceButton(isChecked);
                appContext.settings.setSkipSilence(isChecked);
                appContext.miniPlayer.refresh();
            }
        });

        // Placed after the wheel, label and skip-silence button are assigned, since sync writes to
        // all three. The reset and close buttons are not needed yet.
        syncSpeedFromSettings();

        resetButton = view.findViewById(R.id.media_player_reset);
        if (appContext.themeManager.isDarkTheme()) {
            resetButton.setBackgroundTintList(getResources().getColorStateList(R.color.bottomsheet_button_dark));
        } else {
            resetButton.setBackgroundTintList(getResources().getColorStateList(R.color.bottomsheet_button_light));
        }
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resets to normal speed (1.0, list index 8) with skip silence off, then re-syncs
                // so the sheet shows the new state before it closes.
                appContext.settings.setPlaybackSpeed(1F);
                appContext.settings.setSkipSilence(false);
                syncSpeedFromSettings();
                appContext.miniPlayer.refresh();
                dismiss();
                // dismissListener may be unset, hence the check; null is passed because no dialog
                // interface is at hand.
                if (dismissListener != null) {
                    dismissListener.onDismiss(null);
                }
            }
        });

        closeButton = view.findViewById(R.id.media_player_close);
        if (appContext.themeManager.isDarkTheme()) {
            closeButton.setBackgroundTintList(getResources().getColorStateList(R.color.bottomsheet_button_dark));
        } else {
            closeButton.setBackgroundTintList(getResources().getColorStateList(R.color.bottomsheet_button_light));
        }
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (dismissListener != null) {
                    dismissListener.onDismiss(null);
                }
            }
        });

        return view;
    }

    /**
     * Formats the list entry as a label, e.g. index 13 shows "1.5x".
     */
    public final void showSpeedLabel(int i) {
        String value = speedValues.get(i);
        speedText.setText(value + "x");
    }

    public void updateSkipSilenceButton(boolean isChecked) {
        // Icon and background tint follow both the checked state and the theme, while text and
        // icon colour follow the theme only.
        if (isChecked) {
            skipSilenceButton.setIconResource(R.drawable.check_circle_outline);

            if (appContext.themeManager.isDarkTheme()) {
                skipSilenceButton.setBackgroundTintList(getResources().getColorStateList(R.color.bottomsheet_button_checked_dark));
            } else {
                skipSilenceButton.setBackgroundTintList(getResources().getColorStateList(R.color.bottomsheet_button_checked_light));
            }
        } else {
            skipSilenceButton.setIconResource(R.drawable.fast_forward_outline);

            if (appContext.themeManager.isDarkTheme()) {
                skipSilenceButton.setBackgroundTintList(getResources().getColorStateList(R.color.bottomsheet_button_unchecked_dark));
            } else {
                skipSilenceButton.setBackgroundTintList(getResources().getColorStateList(R.color.bottomsheet_button_unchecked_light));
            }
        }

        if (appContext.themeManager.isDarkTheme()) {
            skipSilenceButton.setTextColor(getResources().getColor(R.color.bottomsheet_button_switch_text_dark));
            skipSilenceButton.setIconTint(getResources().getColorStateList(R.color.bottomsheet_button_switch_text_dark));
        } else {
            skipSilenceButton.setTextColor(getResources().getColor(R.color.bottomsheet_button_switch_text_light));
            skipSilenceButton.setIconTint(getResources().getColorStateList(R.color.bottomsheet_button_switch_text_light));
        }

        // Setting the checked state here keeps the button in step when this is called from sync
        // rather than from a tap.
        skipSilenceButton.setChecked(isChecked);
    }
}
