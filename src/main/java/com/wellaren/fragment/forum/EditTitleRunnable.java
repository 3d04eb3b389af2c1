package com.wellaren.fragment.forum;

import android.content.DialogInterface;
import android.widget.EditText;

import com.las.ratitas.fans.R;

import g.a.a.f;
import g.a.a.p_2;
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
        // Builds the edit-title dialog but does not show it until after the input is filled in.
        f.d_2 builder = new f.d_2(fragment.getActivity());
        builder.d(R.string.edit_title);
        builder.a(R.layout.forum_moderate_edit_topic_title_edittext, false);
        builder.c(R.string.submit);
        builder.a(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
            }
        });
        builder.a(new EditTitleDialogCallback(this));
        builder.b(R.string.cancel);
        builder.a(p_2.DARK);
        // Built rather than shown directly so the input can be filled in before display.
        f dialog = builder.a();
        // Prefill the input with the current topic title
        EditText editText = (EditText) dialog.d().findViewById(androidx.media.R.id.text);
        editText.setText(topic.title);
        // Shown only after the text is set, so the user never sees an empty field first.
        dialog.show();
    }
}
