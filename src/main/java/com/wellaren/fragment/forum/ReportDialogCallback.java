/*
 * Button callback for the report dialog: cancel keeps the library default, and submit posts a
 * ReportSubmitRunnable that validates the entered text and sends the report.
 */
package com.wellaren.fragment.forum;

import com.afollestad.materialdialogs.MaterialDialog;
import app.common.util.ErrorLogger;

public class ReportDialogCallback extends MaterialDialog.ButtonCallback {
    public final ReportRunnable reportRunnable;

    public ReportDialogCallback(ReportRunnable reportRunnable) {
        this.reportRunnable = reportRunnable;
    }

    @Override
    public void onNegative(MaterialDialog dialog) {
        super.onNegative(dialog);
    }

    @Override
    public void onPositive(MaterialDialog dialog) {
        super.onPositive(dialog);
        // A failure while posting, such as a null activity once the fragment has detached, is
        // logged instead of propagating.
        try {
            reportRunnable.fragment.getActivity().runOnUiThread(new ReportSubmitRunnable(this, dialog));
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }
}
