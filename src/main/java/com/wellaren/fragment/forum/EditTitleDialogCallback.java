package com.wellaren.fragment.forum;

import g.a.a.f;
import g.app.util.ErrorLogger;

/**
 * Routes the submit button to title validation and the cancel button to default handling.
 */
public class EditTitleDialogCallback extends f.e_2 {
    public final EditTitleRunnable editTitleRunnable;

    public EditTitleDialogCallback(EditTitleRunnable editTitleRunnable) {
        this.editTitleRunnable = editTitleRunnable;
    }

    @Override
    public void b(f dialog) {
        super.b(dialog);
    }

    @Override
    public void d(f dialog) {
        super.d(dialog);
        try {
            // A failure, such as the activity being gone, is logged and the dialog stays as it is.
            editTitleRunnable.fragment.getActivity().runOnUiThread(new EditTitleSubmitRunnable(this, dialog));
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }
}
