package com.wellaren.fragment.forum;

import g.a.a.f;
import g.app.util.ErrorLogger;

/**
 * Routes the submit button to validation and the cancel button to default handling.
 */
public class ReportDialogCallback extends f.e_2 {
    public final ReportRunnable reportRunnable;

    public ReportDialogCallback(ReportRunnable reportRunnable) {
        this.reportRunnable = reportRunnable;
    }

    @Override
    public void b(f dialog) {
        super.b(dialog);
    }

    @Override
    public void d(f dialog) {
        super.d(dialog);
        try {
            // Errors while posting, such as a detached fragment with no activity, are logged
            // instead of thrown.
            reportRunnable.fragment.getActivity().runOnUiThread(new ReportSubmitRunnable(this, dialog));
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }
}
