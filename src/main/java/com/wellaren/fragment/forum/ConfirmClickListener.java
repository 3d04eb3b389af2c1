/*
 * Handles the positive button of a topic confirmation dialog by posting a ConfirmRunnable to the
 * fragment's activity UI thread; negative and neutral presses do nothing.
 */
package com.wellaren.fragment.forum;

import android.content.DialogInterface;

import g.app.data.forum.Topic;

public class ConfirmClickListener implements DialogInterface.OnClickListener {
    public final ForumThreadItemFragment fragment;
    public final Topic topic;

    public ConfirmClickListener(ForumThreadItemFragment fragment, Topic topic) {
        this.fragment = fragment;
        this.topic = topic;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            fragment.getActivity().runOnUiThread(new ConfirmRunnable(this));
        }
    }
}
