/*
 * Shows a bottom sheet for choosing how a module's feed items are laid out, using twelve layout
 * buttons and an apply-to-all toggle. On creation it highlights the module's stored layout, or the
 * default setting when none is stored. Each button click clears every highlight, marks its own
 * button, tells the listener and saves the layout for moduleId right away. Turning on apply-to-all
 * reveals Save, which makes the current layout the app-wide default, clears all per-module
 * layouts, dismisses the sheet and calls onSaved. The caller must set module and moduleId before
 * the view is created; listener is optional.
 */
package com.wellaren.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.wellaren.data.Module;
import com.github.clans.fab.FloatingActionButton;
import com.google.android.material.button.MaterialButton;
import com.las.ratitas.fans.R;

public class FeedItemSwitchLayoutFragment extends BaseBottomSheetDialogFragment {
    /**
     * Read only in onCreateView, for its stored layout, so it must be set before the sheet is
     * shown. Database writes use moduleId instead.
     */
    public Module module;
    public Long moduleId;
    /**
     * Mirrors the toggle's checked state; it is written and read only inside the toggle listener.
     */
    public boolean applyToAll = false;
    public MaterialButton saveButton;
    public MaterialButton applyToAllButton;
    public FloatingActionButton listButton;
    public FloatingActionButton cardListButton;
    public FloatingActionButton cardFlatButton;
    public FloatingActionButton cardMagazineButton;
    public FloatingActionButton cardMagazineFlatButton;
    public FloatingActionButton cardMagazineX2Button;
    public FloatingActionButton cardMagazineFlatX2Button;
    public FloatingActionButton cardMagazineX3Button;
    public FloatingActionButton cardMagazineFlatX3Button;
    public FloatingActionButton tileButton;
    public FloatingActionButton gridButton;
    public FloatingActionButton gridCompactButton;
    /**
     * The current selection. It starts from the module or the default setting, each button click
     * replaces it, and Save stores it as the new default.
     */
    public String layout;
    /**
     * May stay null; every call site checks it before notifying.
     */
    public SwitchLayoutListener listener;

    /**
     * No arguments are attached, so module, moduleId and listener are passed by assigning the
     * public fields after construction.
     */
    public static FeedItemSwitchLayoutFragment newInstance() {
        FeedItemSwitchLayoutFragment f = new FeedItemSwitchLayoutFragment();
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Cleared before delegating, so the base class sees the new value while it builds the
        // dialog.
        dimBehind = false;
        return super.onCreateDialog(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.feeditem_switch_layout, container, false);

        // The sheet frame gets the rounded background that matches the active theme.
        if (appContext.themeManager.isDarkTheme()) {
            v.findViewById(R.id.bottom_sheet_frame).setBackgroundResource(R.drawable.bottomsheet_top_rounded_shape_dark);
        } else {
            v.findViewById(R.id.bottom_sheet_frame).setBackgroundResource(R.drawable.bottomsheet_top_rounded_shape_light);
        }
        listButton = v.findViewById(R.id.fabList);
        cardListButton = v.findViewById(R.id.fabCardList);
        cardFlatButton = v.findViewById(R.id.fabCardFlat);
        cardMagazineButton = v.findViewById(R.id.fabCardMag);
        cardMagazineFlatButton = v.findViewById(R.id.fabCardMagFlat);
        cardMagazineX2Button = v.findViewById(R.id.fabCardMagX2);
        cardMagazineFlatX2Button = v.findViewById(R.id.fabCardMagX2Flat);
        cardMagazineX3Button = v.findViewById(R.id.fabCardMagX3);
        cardMagazineFlatX3Button = v.findViewById(R.id.fabCardMagX3Flat);
        tileButton = v.findViewById(R.id.fabTile);
        gridButton = v.findViewById(R.id.fabGrid);
        gridCompactButton = v.findViewById(R.id.fabGridCompact);

        // A null or empty stored layout falls back to the default setting. For example, a module
        // with layout "" starts with the default setting's value.
        layout = module.getLayout();
        if (TextUtils.isEmpty(layout)) {
            layout = appContext.settings.getDefaultLayout();
        }

        // Only the matching button is recolored. An unrecognized layout string leaves every button
        // at its initial color, and no resetSelection is needed because nothing has been
        // highlighted yet.
        if (layout.equals("LIST")) {
            listButton.setColorNormal(getResources().getColor(R.color.switch_layout_pressed));
        } else if (layout.equals("CARD_LIST")) {
            cardListButton.setColorNormal(getResources().getColor(R.color.switch_layout_pressed));
        } else if (layout.equals("CARD_FLAT")) {
            cardFlatButton.setColorNormal(getResources().getColor(R.color.switch_layout_pressed));
        } else if (layout.equals("CARD_MAGAZINE")) {
            cardMagazineButton.setColorNormal(getResources().getColor(R.color.switch_layout_pressed));
        } else if (layout.equals("CARD_MAGAZINE_FLAT")) {
            cardMagazineFlatButton.setColorNormal(getResources().getColor(R.color.switch_layout_pressed));
        } else if (layout.equals("CARD_MAGAZINE_X2")) {
            cardMagazineX2Button.setColorNormal(getResources().getColor(R.color.switch_layout_pressed));
        } else if (layout.equals("CARD_MAGAZINE_FLAT_X2")) {
            cardMagazineFlatX2Button.setColorNormal(getResources().getColor(R.color.switch_layout_pressed));
        } else if (layout.equals("CARD_MAGAZINE_X3")) {
            cardMagazineX3Button.setColorNormal(getResources().getColor(R.color.switch_layout_pressed));
        } else if (layout.equals("CARD_MAGAZINE_FLAT_X3")) {
            cardMagazineFlatX3Button.setColorNormal(getResources().getColor(R.color.switch_layout_pressed));
        } else if (layout.equals("TILE")) {
            tileButton.setColorNormal(getResources().getColor(R.color.switch_layout_pressed));
        } else if (layout.equals("GRID")) {
            gridButton.setColorNormal(getResources().getColor(R.color.switch_layout_pressed));
        } else if (layout.equals("GRID_COMPACT")) {
            gridCompactButton.setColorNormal(getResources().getColor(R.color.switch_layout_pressed));
        }

        // Every layout button repeats this order. First reset all twelve so the previous highlight
        // is removed, then select and recolor this one, notify the listener, and finally save for
        // this module. Without the reset, two buttons could stay highlighted.
        listButton.setOnClickListener((view) -> {
            resetSelection();
            listButton.setSelected(true);
            layout = "LIST";
            listButton.setColorNormal(getResources().getColor(R.color.switch_layout_pressed));

            if (listener != null)
                listener.onLayoutChanged(layout);

            // Saved per module on every click, whether or not apply-to-all is on. Save later
            // changes only the global default.
            appContext.database.setModuleLayout(moduleId, layout);
        });

        cardListButton.setOnClickListener((view) -> {
            resetSelection();
            cardListButton.setSelected(true);
            layout = "CARD_LIST";
            cardListButton.setColorNormal(getResources().getColor(R.color.switch_layout_pressed));

            if (listener != null)
                listener.onLayoutChanged(layout);

            appContext.database.setModuleLayout(moduleId, layout);
        });

        cardFlatButton.setOnClickListener((view) -> {
            resetSelection();
            cardFlatButton.setSelected(true);
            layout = "CARD_FLAT";
            cardFlatButton.setColorNormal(getResources().getColor(R.color.switch_layout_pressed));

            if (listener != null)
                listener.onLayoutChanged(layout);

            appContext.database.setModuleLayout(moduleId, layout);
        });

        cardMagazineButton.setOnClickListener((view) -> {
            resetSelection();
            cardMagazineButton.setSelected(true);
            layout = "CARD_MAGAZINE";
            cardMagazineButton.setColorNormal(getResources().getColor(R.color.switch_layout_pressed));

            if (listener != null)
                listener.onLayoutChanged(layout);

            appContext.database.setModuleLayout(moduleId, layout);
        });

        cardMagazineFlatButton.setOnClickListener((view) -> {
            resetSelection();
            cardMagazineFlatButton.setSelected(true);
            layout = "CARD_MAGAZINE_FLAT";
            cardMagazineFlatButton.setColorNormal(getResources().getColor(R.color.switch_layout_pressed));

            if (listener != null)
                listener.onLayoutChanged(layout);

            appContext.database.setModuleLayout(moduleId, layout);
        });

        // The X2, X3 and flat variants follow the same steps and differ only in the button and
        // layout string.
        cardMagazineX2Button.setOnClickListener((view) -> {
            resetSelection();
            cardMagazineX2Button.setSelected(true);
            layout = "CARD_MAGAZINE_X2";
            cardMagazineX2Button.setColorNormal(getResources().getColor(R.color.switch_layout_pressed));

            if (listener != null)
                listener.onLayoutChanged(layout);

            appContext.database.setModuleLayout(moduleId, layout);
        });

        cardMagazineFlatX2Button.setOnClickListener((view) -> {
            resetSelection();
            cardMagazineFlatX2Button.setSelected(true);
            layout = "CARD_MAGAZINE_FLAT_X2";
            cardMagazineFlatX2Button.setColorNormal(getResources().getColor(R.color.switch_layout_pressed));

            if (listener != null)
                listener.onLayoutChanged(layout);

            appContext.database.setModuleLayout(moduleId, layout);
        });

        cardMagazineX3Button.setOnClickListener((view) -> {
            resetSelection();
            cardMagazineX3Button.setSelected(true);
            layout = "CARD_MAGAZINE_X3";
            cardMagazineX3Button.setColorNormal(getResources().getColor(R.color.switch_layout_pressed));

            if (listener != null)
                listener.onLayoutChanged(layout);

            appContext.database.setModuleLayout(moduleId, layout);
        });

        cardMagazineFlatX3Button.setOnClickListener((view) -> {
            resetSelection();
            cardMagazineFlatX3Button.setSelected(true);
            layout = "CARD_MAGAZINE_FLAT_X3";
            cardMagazineFlatX3Button.setColorNormal(getResources().getColor(R.color.switch_layout_pressed));

            if (listener != null)
                listener.onLayoutChanged(layout);

            appContext.database.setModuleLayout(moduleId, layout);
        });

        tileButton.setOnClickListener((view) -> {
            resetSelection();
            tileButton.setSelected(true);
            layout = "TILE";
            tileButton.setColorNormal(getResources().getColor(R.color.switch_layout_pressed));

            if (listener != null)
                listener.onLayoutChanged(layout);

            appContext.database.setModuleLayout(moduleId, layout);
        });

        gridButton.setOnClickListener((view) -> {
            resetSelection();
            gridButton.setSelected(true);
            layout = "GRID";
            gridButton.setColorNormal(getResources().getColor(R.color.switch_layout_pressed));

            if (listener != null)
                listener.onLayoutChanged(layout);

            appContext.database.setModuleLayout(moduleId, layout);
        });

        gridCompactButton.setOnClickListener((view) -> {
            resetSelection();
            gridCompactButton.setSelected(true);
            layout = "GRID_COMPACT";
            gridCompactButton.setColorNormal(getResources().getColor(R.color.switch_layout_pressed));

            if (listener != null)
                listener.onLayoutChanged(layout);

            appContext.database.setModuleLayout(moduleId, layout);
        });

        applyToAllButton = v.findViewById(R.id.bottom_sheet_apply_to_all);
        // saveButton is assigned below this listener. The listener cannot fire earlier, because
        // the first programmatic setChecked happens at the end of onCreateView.
        applyToAllButton.addOnCheckedChangeListener(new MaterialButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(MaterialButton button, boolean isChecked) {
                // updateApplyToAll ends with setChecked on the same value. MaterialButton notifies
                // listeners only when the state actually changes, so this does not call back into
                // this listener.
                updateApplyToAll(isChecked);
                applyToAll = isChecked;

                // Save is visible only while apply-to-all is checked, so the global default can
                // change only through this toggle.
                if (applyToAll) {
                    saveButton.setVisibility(View.VISIBLE);
                } else {
                    saveButton.setVisibility(View.GONE);
                }
            }
        });

        saveButton = v.findViewById(R.id.bottom_sheet_save);
        if (appContext.themeManager.isDarkTheme()) {
            saveButton.setBackgroundTintList(getResources().getColorStateList(R.color.bottomsheet_button_dark));
        } else {
            saveButton.setBackgroundTintList(getResources().getColorStateList(R.color.bottomsheet_button_light));
        }
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The default is written before the per-module layouts are cleared. The sheet is
                // dismissed before onSaved runs, so the listener reacts after the sheet has
                // closed.
                appContext.settings.setDefaultLayout(layout);
                appContext.database.clearModuleLayouts();

                dismiss();

                if (listener != null)
                    listener.onSaved();
            }
        });

        // Gives the toggle its unchecked icon and colors. When it is already unchecked,
        // setChecked(false) notifies nobody, so Save keeps the visibility it was inflated with.
        updateApplyToAll(false);

        return v;
    }

    /**
     * Sets all twelve buttons to unselected with the normal color. It may only be called after
     * onCreateView has assigned the buttons.
     */
    public final void resetSelection() {
        listButton.setSelected(false);
        listButton.setColorNormal(getResources().getColor(R.color.switch_layout_normal));
        cardListButton.setSelected(false);
        cardListButton.setColorNormal(getResources().getColor(R.color.switch_layout_normal));
        cardFlatButton.setSelected(false);
        cardFlatButton.setColorNormal(getResources().getColor(R.color.switch_layout_normal));
        cardMagazineButton.setSelected(false);
        cardMagazineButton.setColorNormal(getResources().getColor(R.color.switch_layout_normal));
        cardMagazineFlatButton.setSelected(false);
        cardMagazineFlatButton.setColorNormal(getResources().getColor(R.color.switch_layout_normal));
        cardMagazineX2Button.setSelected(false);
        cardMagazineX2Button.setColorNormal(getResources().getColor(R.color.switch_layout_normal));
        cardMagazineFlatX2Button.setSelected(false);
        cardMagazineFlatX2Button.setColorNormal(getResources().getColor(R.color.switch_layout_normal));
        cardMagazineX3Button.setSelected(false);
        cardMagazineX3Button.setColorNormal(getResources().getColor(R.color.switch_layout_normal));
        cardMagazineFlatX3Button.setSelected(false);
        cardMagazineFlatX3Button.setColorNormal(getResources().getColor(R.color.switch_layout_normal));
        tileButton.setSelected(false);
        tileButton.setColorNormal(getResources().getColor(R.color.switch_layout_normal));
        gridButton.setSelected(false);
        gridButton.setColorNormal(getResources().getColor(R.color.switch_layout_normal));
        gridCompactButton.setSelected(false);
        gridCompactButton.setColorNormal(getResources().getColor(R.color.switch_layout_normal));
    }

    /**
     * Icon and background tint depend on both the checked state and the theme; text and icon tint
     * depend only on the theme. For example, true with a dark theme gives check_circle_outline
     * with the checked_dark tint. The final setChecked keeps the button's state matching its
     * styling.
     */
    public void updateApplyToAll(boolean value) {
        if (value) {
            applyToAllButton.setIconResource(R.drawable.check_circle_outline);
            if (appContext.themeManager.isDarkTheme()) {
                applyToAllButton.setBackgroundTintList(getResources().getColorStateList(R.color.bottomsheet_button_checked_dark));
            } else {
                applyToAllButton.setBackgroundTintList(getResources().getColorStateList(R.color.bottomsheet_button_checked_light));
            }
        } else {
            applyToAllButton.setIconResource(R.drawable.label_variant_outline);
            if (appContext.themeManager.isDarkTheme()) {
                applyToAllButton.setBackgroundTintList(getResources().getColorStateList(R.color.bottomsheet_button_unchecked_dark));
            } else {
                applyToAllButton.setBackgroundTintList(getResources().getColorStateList(R.color.bottomsheet_button_unchecked_light));
            }
        }

        if (appContext.themeManager.isDarkTheme()) {
            applyToAllButton.setTextColor(getResources().getColor(R.color.bottomsheet_button_switch_text_dark));
            applyToAllButton.setIconTint(getResources().getColorStateList(R.color.bottomsheet_button_switch_text_dark));
        } else {
            applyToAllButton.setTextColor(getResources().getColor(R.color.bottomsheet_button_switch_text_light));
            applyToAllButton.setIconTint(getResources().getColorStateList(R.color.bottomsheet_button_switch_text_light));
        }

        applyToAllButton.setChecked(value);
    }


    /**
     * onLayoutChanged receives the layout string after each button click, before the database
     * write. onSaved is called only after Save has stored the default and dismissed the sheet.
     */
    public interface SwitchLayoutListener {
        void onLayoutChanged(String layoutType);

        void onSaved();
    }
}
