/*
 * Builds and shows, on whichever thread runs it, a dark-themed dialog whose custom view holds the
 * title input, and writes the topic's current title into that input before showing it. Submission
 * goes to EditTitleDialogCallback, which keeps this runnable so later steps can reach the fragment
 * and the link.
 */
package com.wellaren.fragment.forum;

import android.content.DialogInterface;
import android.widget.EditText;

import com.las.ratitas.fans.R;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import g.app.data.forum.Topic;

public class EditTitleRunnable implements Runnable {
    public final ForumThreadItemFragment fragment;
    public final String link;
    public final Topic topic;

    public EditTitleRunnable(ForumThreadItemFragment fragment, String link, Topic topic) {
        this.fragment = fragment;
        this.link = link;
        this.topic = topic;
    }

    @Override
    public void run() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(fragment.getActivity());
        builder.title(R.string.edit_title);
        // The layout must contain a view with id text, because both the prefill below and
        // EditTitleSubmitRunnable look it up; without it, findViewById returns null and setText
        // throws.
        builder.customView(R.layout.forum_moderate_edit_topic_title_edittext, false);
        builder.positiveText(R.string.submit);
        builder.showListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
            }
        });
        builder.callback(new EditTitleDialogCallback(this));
        builder.negativeText(R.string.cancel);
        builder.theme(Theme.DARK);
        MaterialDialog dialog = builder.build();
        // Prefill the input with the current topic title
        EditText editText = dialog.getCustomView().findViewById(R.id.text);
        editText.setText(topic.title);
        dialog.show();
    }
}
