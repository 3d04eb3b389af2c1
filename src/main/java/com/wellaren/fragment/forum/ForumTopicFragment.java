/*
 * Lists the topics of one forum module and opens a topic's posts when it is clicked. onCreateView
 * reads ARG_MODULE_ID and sets up the list. onViewCreated then loads that Module from the app
 * database, builds a ForumClient from its JSON data and starts LoadTopicsTask, which fetches the
 * topics off the main thread. The shared topics list is refilled in place and read by
 * TopicAdapter. A click replaces forum_topic_root_frame with a ForumThreadItemFragment given the
 * same forum base URL and the topic's link.
 */
package com.wellaren.fragment.forum;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.las.ratitas.fans.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.Module;

import java.util.ArrayList;
import java.util.List;

import app.common.task.BackgroundTask;
import app.common.util.ErrorLogger;
import g.app.data.forum.ForumClient;
import g.app.data.forum.Topic;

/**
 * The topics of the Forum module ARG_MODULE_ID, fetched from the forum its JsonData names.
 * A click opens the topic's posts in ForumThreadItemFragment.
 */
public class ForumTopicFragment extends Fragment {
    public ApplicationContext appContext;
    public long moduleId;
    public ForumClient client;
    /**
     * The list is one final instance that is cleared and refilled, so the adapter always reads the
     * same object.
     */
    public final List<Topic> topics = new ArrayList<>();
    public RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        appContext = (ApplicationContext) getActivity().getApplicationContext();
        moduleId = getArguments().getLong("ARG_MODULE_ID");
        View view = inflater.inflate(R.layout.forum_list, container, false);
        recyclerView = view.findViewById(R.id.forum_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(new TopicAdapter());
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The module must exist in the database. The client is built here because the load needs
        // it and openTopic later reads its baseUrl.
        Module module = appContext.database.getModule(moduleId);
        client = ForumClient.fromModuleData(module.getJsonData());
        new LoadTopicsTask().execute();
    }

    public void openTopic(Topic topic) {
        ForumThreadItemFragment fragment = new ForumThreadItemFragment();
        Bundle bundle = new Bundle();
        bundle.putString("ARG_FORUM_URL", client.baseUrl);
        bundle.putString("ARG_TOPIC_LINK", topic.link);
        fragment.setArguments(bundle);
        // The transaction goes through the parent's fragment manager and onto the back stack, so
        // Back returns to this topic list.
        getParentFragmentManager().beginTransaction()
                .replace(R.id.forum_topic_root_frame, fragment, "ForumThreadItemFragment")
                .addToBackStack(null)
                .commit();
    }

    public class LoadTopicsTask extends BackgroundTask<Void, Void, List<Topic>> {
        @Override
        protected List<Topic> doInBackground(Void... params) {
            try {
                return client.getTopics();
            } catch (Exception ex) {
                ErrorLogger.log(ex);
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<Topic> result) {
            // A failed fetch (null) or a detached fragment keeps the topics already shown.
            if (result == null || !isAdded()) {
                return;
            }
            // The list is cleared before addAll, so a reload replaces the topics instead of
            // appending to them.
            topics.clear();
            topics.addAll(result);
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    public class TopicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.forum_list_item, parent, false);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final Topic topic = topics.get(position);
            ((TextView) holder.itemView.findViewById(R.id.forum_item_title)).setText(topic.title);
            ((TextView) holder.itemView.findViewById(R.id.forum_item_subtitle)).setText(topic.author);
            // Each bind sets a new listener that captures this position's topic, so recycled rows
            // open the right topic.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openTopic(topic);
                }
            });
        }

        @Override
        public int getItemCount() {
            return topics.size();
        }
    }
}
