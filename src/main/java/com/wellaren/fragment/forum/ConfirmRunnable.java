/*
 * Runs on the UI thread once the user confirms, and starts the fragment's ConfirmedTopicTask for
 * the topic held by the originating click listener.
 */
package com.wellaren.fragment.forum;

public class ConfirmRunnable implements Runnable {
    public final ConfirmClickListener clickListener;

    public ConfirmRunnable(ConfirmClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void run() {
        clickListener.fragment.new ConfirmedTopicTask(clickListener.topic).execute();
    }
}
