/*
 * Shows one forum topic, its title and its posts, loaded through a ForumClient built from the
 * ARG_FORUM_URL argument for the topic at ARG_TOPIC_LINK. LoadTopicTask fetches off the main
 * thread, and its result replaces the shared topic field, which PostAdapter reads directly for its
 * row count and rows. A long press on a post opens a popup menu that hands each action to a
 * runnable or a confirmation dialog. The SendTask subclasses post one change through client.send
 * and, when it succeeds, call refresh to load the topic again. onCreateView must run before
 * onViewCreated starts the first load, since it creates the client.
 */
package com.wellaren.fragment.forum;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.las.ratitas.fans.R;

import app.common.task.BackgroundTask;
import app.common.util.ErrorLogger;
import g.app.data.forum.ForumClient;
import g.app.data.forum.Post;
import g.app.data.forum.Topic;

/**
 * A topic's posts, fetched from the forum at ARG_FORUM_URL. A long press on a post opens the item
 * menu: edit the topic's title, report the post, confirm the topic. Each change is sent to the
 * forum and the topic is fetched again.
 */
public class ForumThreadItemFragment extends Fragment {
    public ForumClient client;
    public String topicLink;
    public Topic topic;
    public TextView titleView;
    public RecyclerView recyclerView;

    /**
     * The post of the shown topic at link, or null when the fragment holds none.
     */
    public static Post findItem(ForumThreadItemFragment fragment, String link) {
        // Returns null both before the first load finishes and when the topic has no post list.
        // Links are compared with equals, so the first post whose link matches is returned.
        if (fragment.topic == null || fragment.topic.posts == null) {
            return null;
        }
        for (Post post : fragment.topic.posts) {
            if (post.link.equals(link)) {
                return post;
            }
        }
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getArguments must hold both keys; ForumTopicFragment.openTopic sets them. The client and
        // topicLink are ready before onViewCreated calls refresh.
        client = new ForumClient(getArguments().getString("ARG_FORUM_URL"));
        topicLink = getArguments().getString("ARG_TOPIC_LINK");
        View view = inflater.inflate(R.layout.forum_thread, container, false);
        titleView = view.findViewById(R.id.forum_thread_title);
        recyclerView = view.findViewById(R.id.forum_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter keeps no list of its own. It reads the fragment's topic field, which stays
        // null until the first load, so the list starts with zero rows.
        recyclerView.setAdapter(new PostAdapter());
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first load waits until the views exist, because LoadTopicTask.onPostExecute writes
        // to titleView and to the adapter.
        refresh();
    }

    public void refresh() {
        // Each call starts a new task and nothing cancels earlier ones, so with overlapping loads
        // the last one to finish sets the topic.
        new LoadTopicTask().execute();
    }

    public void showItemMenu(View anchor, final Post post) {
        PopupMenu popupMenu = new PopupMenu(getActivity(), anchor);
        popupMenu.inflate(R.menu.forum_item);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.forum_edit_title) {
                    // The title edit acts on the whole topic, not on the long-pressed post, and it
                    // reads the topic field at click time.
                    new EditTitleRunnable(ForumThreadItemFragment.this, topic.link, topic).run();
                } else if (item.getItemId() == R.id.forum_report) {
                    // Reporting uses only the pressed post's link.
                    new ReportRunnable(ForumThreadItemFragment.this, post.link).run();
                } else if (item.getItemId() == R.id.forum_confirm) {
                    // Confirming goes through a dialog first; the negative button has no listener
                    // and only closes it.
                    new AlertDialog.Builder(getActivity())
                            .setMessage(R.string.forum_confirm_topic)
                            .setPositiveButton(R.string.confirm, new ConfirmClickListener(ForumThreadItemFragment.this, topic))
                            .setNegativeButton(R.string.cancel, null)
                            .show();
                }
                // Every click is reported as handled, including ids that match none of the
                // branches.
                return true;
            }
        });
        popupMenu.show();
    }

    /**
     * Sends one change to the forum; a successful send fetches the topic again.
     */
    public abstract class SendTask extends BackgroundTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            // Any exception from send is logged and turned into false, so a failed send leaves the
            // shown topic unchanged and triggers no reload.
            try {
                send();
                return true;
            } catch (Exception ex) {
                ErrorLogger.log(ex);
                return false;
            }
        }

        protected abstract void send() throws Exception;

        @Override
        protected void onPostExecute(Boolean sent) {
            // isAdded stops a reload after the fragment was detached while the request was
            // running.
            if (sent && isAdded()) {
                refresh();
            }
        }
    }

    public class ConfirmedTopicTask extends SendTask {
        public final Topic topic;

        public ConfirmedTopicTask(Topic topic) {
            this.topic = topic;
        }

        @Override
        protected void send() throws Exception {
            // Confirming sends no text, only the action name for the topic's link.
            client.send(topic.link, "confirm", null);
        }
    }

    public class EditTitleTask extends SendTask {
        public final String link;
        public final String text;

        public EditTitleTask(String link, String text) {
            this.link = link;
            this.text = text;
        }

        @Override
        protected void send() throws Exception {
            // link is whatever the caller passed; the menu passes the topic's link.
            client.send(link, "title", text);
        }
    }

    public class ReportTask extends SendTask {
        public final String link;
        public final String text;

        public ReportTask(String link, String text) {
            this.link = link;
            this.text = text;
        }

        @Override
        protected void send() throws Exception {
            client.send(link, "report", text);
        }
    }

    public class LoadTopicTask extends BackgroundTask<Void, Void, Topic> {
        @Override
        protected Topic doInBackground(Void... params) {
            try {
                // A failure is logged and yields null, which onPostExecute ignores, so the
                // previous topic stays on screen.
                return client.getTopic(topicLink);
            } catch (Exception ex) {
                ErrorLogger.log(ex);
                return null;
            }
        }

        @Override
        protected void onPostExecute(Topic result) {
            if (result == null || !isAdded()) {
                return;
            }
            topic = result;
            titleView.setText(topic.title);
            // A full rebind is used because a new load may differ from the last one in both length
            // and order.
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    public class PostAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.forum_list_item, parent, false);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final Post post = topic.posts.get(position);
            ((TextView) holder.itemView.findViewById(R.id.forum_item_title)).setText(post.text);
            ((TextView) holder.itemView.findViewById(R.id.forum_item_subtitle)).setText(post.author);
            // The listener is set again on every bind because rows are recycled. It captures this
            // position's post, so a reused row never opens the menu for an older post.
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showItemMenu(v, post);
                    return true;
                }
            });
        }

        @Override
        public int getItemCount() {
            return topic == null || topic.posts == null ? 0 : topic.posts.size();
        }
    }
}
