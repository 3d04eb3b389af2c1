/*
 * Lists the feed-group modules on the Explore tab page and opens the group editor sheet for one of
 * them or for a new group. load filters the database's modules to type FeedGroup on a background
 * thread and swaps the list in on the main thread. Every sheet opened here gets load as its
 * dismiss listener, so the list is queried again after it closes.
 */
package com.wellaren.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.las.ratitas.fans.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.Module;

import app.common.core.ModuleNameFormatter;
import app.common.task.BackgroundTask;

import java.util.ArrayList;
import java.util.List;

/**
 * The Explore "Tab" page: the feed groups, a button for a new group; a group or the button opens
 * ExploreChannelGroupFragment, and the list reloads when that sheet saves.
 */
public class ExploreChannelTabFragment extends Fragment {
    public ApplicationContext appContext;
    public RecyclerView recyclerView;
    public List<Module> groups = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for the background query in load and for name formatting in the rows; set here so
        // it exists before onCreateView runs load.
        appContext = (ApplicationContext) requireActivity().getApplicationContext();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.explore_channel_tab, container, false);
        // Passes a null module id, the case openGroup uses for the new-group button.
        view.findViewById(R.id.explore_tab_new_group).setOnClickListener(v -> openGroup(null));
        recyclerView = view.findViewById(R.id.explore_tab_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(new GroupAdapter());
        load();
        return view;
    }

    public void openGroup(Long moduleId) {
        ExploreChannelGroupFragment fragment = new ExploreChannelGroupFragment();
        fragment.setModuleId(moduleId);
        // Each sheet gets load as its listener, so the list is queried again after it; the child
        // fragment manager ties the sheet to this fragment.
        fragment.setDismissListener(this::load);
        fragment.show(getChildFragmentManager(), "ExploreChannelGroupFragment");
    }

    public void load() {
        new BackgroundTask<Void, Void, List<Module>>() {
            @Override
            public List<Module> doInBackground(Void... params) {
                List<Module> result = new ArrayList<>();
                // Runs off the main thread; only modules whose type is exactly FeedGroup are kept,
                // in the order the database returns them.
                for (Module module : appContext.database.getModules()) {
                    if ("FeedGroup".equals(module.getType())) {
                        result.add(module);
                    }
                }
                return result;
            }

            @Override
            public void onPostExecute(List<Module> result) {
                // The list is replaced on the main thread just before notifying, so the adapter
                // reads it only from there; recyclerView is null until onCreateView has run.
                groups = result;
                if (recyclerView != null) {
                    recyclerView.getAdapter().notifyDataSetChanged();
                }
            }
        }.execute();
    }

    class GroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.explore_channel_tab_row, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The module is captured per bind, so a recycled row's click opens the group that row
            // shows now.
            Module module = groups.get(position);
            ((TextView) holder.itemView).setText(ModuleNameFormatter.format(appContext, module.getName()));
            holder.itemView.setOnClickListener(v -> openGroup(module.getModuleId()));
        }

        @Override
        public int getItemCount() {
            return groups.size();
        }
    }
}
