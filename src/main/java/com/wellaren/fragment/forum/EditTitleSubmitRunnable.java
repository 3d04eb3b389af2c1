/*
 * Validates the title typed into the edit dialog and, when it is not blank, starts the fragment's
 * EditTitleTask with the stored link and the trimmed text.
 */
package com.wellaren.fragment.forum;

import android.text.TextUtils;
import android.widget.EditText;

import com.las.ratitas.fans.R;

import com.afollestad.materialdialogs.MaterialDialog;

public class EditTitleSubmitRunnable implements Runnable {
    public final EditTitleDialogCallback editTitleDialogCallback;
    public final MaterialDialog dialog;

    public EditTitleSubmitRunnable(EditTitleDialogCallback editTitleDialogCallback, MaterialDialog dialog) {
        this.editTitleDialogCallback = editTitleDialogCallback;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        EditText editText = dialog.findViewById(R.id.text);
        // Trimming first turns input of only spaces, such as three blanks, into an empty string,
        // so it gets the required-field error instead of being sent.
        String text = editText.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            editText.setError(editTitleDialogCallback.editTitleRunnable.fragment.getString(R.string.required));
        } else {
            editText.setError(null);
            editTitleDialogCallback.editTitleRunnable.fragment.new EditTitleTask(editTitleDialogCallback.editTitleRunnable.link, text).execute();
        }
    }
}
