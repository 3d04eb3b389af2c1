/*
 * Opens a dark-themed report dialog for the item at the given link and wires its buttons to
 * ReportDialogCallback, which keeps this runnable so it can reach the fragment and the link.
 */
package com.wellaren.fragment.forum;

import com.las.ratitas.fans.R;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

public class ReportRunnable implements Runnable {
    public final ForumThreadItemFragment fragment;
    public final String link;

    public ReportRunnable(ForumThreadItemFragment fragment, String link) {
        this.fragment = fragment;
        this.link = link;
    }

    @Override
    public void run() {
        // When the fragment's lookup finds nothing for this link, no dialog appears and nothing
        // can be reported.
        if (ForumThreadItemFragment.findItem(fragment, link) == null) {
            return;
        }

        MaterialDialog.Builder builder = new MaterialDialog.Builder(fragment.getActivity());
        builder.title(R.string.report);
        builder.customView(R.layout.forum_report_dialog_edittext, false);
        builder.positiveText(R.string.submit);
        builder.callback(new ReportDialogCallback(this));
        builder.negativeText(R.string.cancel);
        builder.theme(Theme.DARK);
        builder.show();
    }
}
