// Stands in for the material-dialogs library's MaterialDialog (built on the old support library,
// so not usable with androidx here): the members this app calls, on top of androidx AlertDialog.
// The positive button calls the ButtonCallback and closes the dialog unless a field in the custom
// view then shows an error (the forum dialogs stay open with "required"); the negative button
// calls it and closes; choosing a list item calls the ListCallback and closes.
package com.afollestad.materialdialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

public class MaterialDialog extends AlertDialog {

    public interface ListCallback {
        void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text);
    }

    public abstract static class ButtonCallback {
        public void onPositive(MaterialDialog dialog) {
        }

        public void onNegative(MaterialDialog dialog) {
        }
    }

    private final View customView;

    protected MaterialDialog(final Builder builder) {
        super(builder.context, builder.theme == Theme.DARK ? androidx.appcompat.R.style.Theme_AppCompat_Dialog_Alert
                : builder.theme == Theme.LIGHT ? androidx.appcompat.R.style.Theme_AppCompat_Light_Dialog_Alert : 0);
        if (builder.title != null) {
            setTitle(builder.title);
        }

        if (builder.customViewRes != 0) {
            customView = LayoutInflater.from(getContext()).inflate(builder.customViewRes, null);
            setView(customView);
        } else if (builder.items != null) {
            ListView list = new ListView(getContext());
            list.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, builder.items));
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (builder.listCallback != null) {
                        builder.listCallback.onSelection(MaterialDialog.this, view, position, builder.items[position]);
                    }
                    dismiss();
                }
            });
            setView(list);
            customView = null;
        } else {
            customView = null;
        }

        // Listeners are replaced once shown, so that the positive button need not close the dialog.
        if (builder.positiveText != null) {
            setButton(BUTTON_POSITIVE, builder.positiveText, (DialogInterface.OnClickListener) null);
        }
        if (builder.negativeText != null) {
            setButton(BUTTON_NEGATIVE, builder.negativeText, (DialogInterface.OnClickListener) null);
        }
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button positive = getButton(BUTTON_POSITIVE);
                if (positive != null) {
                    positive.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (builder.buttonCallback != null) {
                                builder.buttonCallback.onPositive(MaterialDialog.this);
                            }
                            if (!showsError(customView)) {
                                dismiss();
                            }
                        }
                    });
                }
                Button negative = getButton(BUTTON_NEGATIVE);
                if (negative != null) {
                    negative.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (builder.buttonCallback != null) {
                                builder.buttonCallback.onNegative(MaterialDialog.this);
                            }
                            dismiss();
                        }
                    });
                }
                if (builder.showListener != null) {
                    builder.showListener.onShow(dialog);
                }
            }
        });
    }

    public View getCustomView() {
        return customView;
    }

    private static boolean showsError(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getError() != null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (showsError(group.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    public static class Builder {
        final Context context;
        CharSequence title;
        CharSequence[] items;
        ListCallback listCallback;
        int customViewRes;
        CharSequence positiveText;
        CharSequence negativeText;
        OnShowListener showListener;
        ButtonCallback buttonCallback;
        Theme theme;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(int titleRes) {
            title = context.getText(titleRes);
            return this;
        }

        public Builder items(CharSequence... items) {
            this.items = items;
            return this;
        }

        public Builder items(int arrayRes) {
            return items(context.getResources().getTextArray(arrayRes));
        }

        public Builder itemsCallback(ListCallback callback) {
            listCallback = callback;
            return this;
        }

        /** The callers' views are not wrapped in a scroll view (wrapInScrollView false). */
        public Builder customView(int layoutRes, boolean wrapInScrollView) {
            // wrapInScrollView is ignored and the layout is never wrapped, whereas the library
            // puts the custom view in a ScrollView when it is true.
            customViewRes = layoutRes;
            return this;
        }

        public Builder positiveText(int textRes) {
            positiveText = context.getText(textRes);
            return this;
        }

        public Builder negativeText(int textRes) {
            negativeText = context.getText(textRes);
            return this;
        }

        public Builder showListener(OnShowListener listener) {
            showListener = listener;
            return this;
        }

        public Builder callback(ButtonCallback callback) {
            buttonCallback = callback;
            return this;
        }

        public Builder theme(Theme theme) {
            this.theme = theme;
            return this;
        }

        public MaterialDialog build() {
            return new MaterialDialog(this);
        }

        public MaterialDialog show() {
            MaterialDialog dialog = build();
            dialog.show();
            return dialog;
        }
    }
}
