package com.wellaren.fragment.forum;

import com.las.ratitas.fans.R;

import g.a.a.f;
import g.a.a.p_2;

public class ReportRunnable implements Runnable {
    public final ForumThreadItemFragment fragment;
    public final String link;

    public ReportRunnable(ForumThreadItemFragment fragment, String link) {
        this.fragment = fragment;
        this.link = link;
    }

    @Override
    public void run() {
        // Stops without a dialog when the fragment no longer holds an item for this link.
        if (ForumThreadItemFragment.findItem(fragment, link) == null) {
            return;
        }

        // Builds a report dialog whose text field is read back by id when submit is pressed.
        f.d_2 builder = new f.d_2(fragment.getActivity());
        builder.d(R.string.report);
        builder.a(R.layout.forum_report_dialog_edittext, false);
        builder.c(R.string.submit);
        builder.a(new ReportDialogCallback(this));
        builder.b(R.string.cancel);
        builder.a(p_2.DARK);
        builder.d();
    }
}
