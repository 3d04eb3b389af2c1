/*
 * Reads the report text from the dialog's text view. If it is blank, the field is marked as
 * required; otherwise the fragment's ReportTask starts with the stored link and the trimmed text.
 */
package com.wellaren.fragment.forum;

import android.text.TextUtils;
import android.widget.EditText;

import com.las.ratitas.fans.R;

import com.afollestad.materialdialogs.MaterialDialog;

public class ReportSubmitRunnable implements Runnable {
    public final ReportDialogCallback reportDialogCallback;
    public final MaterialDialog dialog;

    public ReportSubmitRunnable(ReportDialogCallback reportDialogCallback, MaterialDialog dialog) {
        this.reportDialogCallback = reportDialogCallback;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        EditText editText = dialog.findViewById(R.id.text);
        String text = editText.getText().toString().trim();
        // Input of only spaces trims to empty and is rejected, and the valid path clears any
        // earlier error so an old message does not stay on the field.
        if (TextUtils.isEmpty(text)) {
            editText.setError(reportDialogCallback.reportRunnable.fragment.getString(R.string.required));
        } else {
            editText.setError(null);
            reportDialogCallback.reportRunnable.fragment.new ReportTask(reportDialogCallback.reportRunnable.link, text).execute();
        }
    }
}
