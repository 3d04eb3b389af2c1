/*
 * Button callback for the edit-title dialog: cancel only runs the library default, while submit
 * posts an EditTitleSubmitRunnable that reads and validates the typed title.
 */
package com.wellaren.fragment.forum;

import com.afollestad.materialdialogs.MaterialDialog;
import app.common.util.ErrorLogger;

public class EditTitleDialogCallback extends MaterialDialog.ButtonCallback {
    public final EditTitleRunnable editTitleRunnable;

    public EditTitleDialogCallback(EditTitleRunnable editTitleRunnable) {
        this.editTitleRunnable = editTitleRunnable;
    }

    @Override
    public void onNegative(MaterialDialog dialog) {
        super.onNegative(dialog);
    }

    @Override
    public void onPositive(MaterialDialog dialog) {
        super.onPositive(dialog);
        // Any exception while posting, such as a null activity after the fragment detaches, is
        // logged instead of escaping the dialog click.
        try {
            editTitleRunnable.fragment.getActivity().runOnUiThread(new EditTitleSubmitRunnable(this, dialog));
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }
}
