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
import com.wellaren.activity.MainActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.Module;
import com.wellaren.view.observablescrollview.ObservableRecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.common.core.ModuleNameFormatter;
import app.common.task.BackgroundTask;
import app.common.util.ErrorLogger;
import app.common.widget.ItemClickSupport;

/**
 * The Home module: the added modules, each with its unread count where it has feeds; a tap opens
 * the module through MainActivity.openModule.
 */
public class HomeFragment extends Fragment {
    public static final String UNREAD_WHERE = "IsRead = 0 AND IsDeleted = 0";

    public ApplicationContext appContext;
    public ObservableRecyclerView recyclerView;
    public List<Module> modules = new ArrayList<Module>();
    public List<Integer> counts = new ArrayList<Integer>();
    public ModuleAdapter adapter = new ModuleAdapter();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = (ApplicationContext) getActivity().getApplicationContext();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.home_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.home_module_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        if (getActivity() instanceof MainActivity) {
            recyclerView.setScrollViewCallbacks((MainActivity) getActivity());
        }
        ItemClickSupport.addTo(recyclerView).setOnItemClickListener((parent, position, v) -> {
            Module module = modules.get(position);
            ((MainActivity) getActivity()).openModule(module.getType(), module.getModuleId(), module.getGuid(), true, true);
        });
        reload();
    }

    public void reload() {
        new LoadModulesTask().execute();
    }

    /** The unread items of a Feed, FeedGroup or FeedQuery module; 0 for other modules. */
    public static int unreadCount(ApplicationContext appContext, Module module) {
        if (!Arrays.asList("Feed", "FeedGroup", "FeedQuery").contains(module.getType())) {
            return 0;
        }
        return FeedItemFragment.moduleItems(appContext, module.getType(), module, UNREAD_WHERE, Integer.MAX_VALUE).size();
    }

    public class LoadModulesTask extends BackgroundTask<Void, Void, Void> {
        public List<Module> result = new ArrayList<Module>();
        public List<Integer> resultCounts = new ArrayList<Integer>();

        @Override
        public Void doInBackground(Void... voids) {
            try {
                for (Module module : appContext.database.getModules()) {
                    if (module.getIsAdded() && !module.getType().equals("Home") && !module.getType().equals("Placeholder")) {
                        result.add(module);
                        resultCounts.add(unreadCount(appContext, module));
                    }
                }
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
            return null;
        }

        @Override
        public void onPostExecute(Void unused) {
            modules = result;
            counts = resultCounts;
            adapter.notifyDataSetChanged();
        }
    }

    public class ModuleAdapter extends RecyclerView.Adapter<ModuleAdapter.ViewHolder> {
        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.home_module_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            holder.title.setText(ModuleNameFormatter.format(appContext, modules.get(position).getName()));
            int count = counts.get(position);
            holder.count.setText(count > 0 ? String.valueOf(count) : "");
        }

        @Override
        public int getItemCount() {
            return modules.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public final TextView title;
            public final TextView count;

            public ViewHolder(View v) {
                super(v);
                title = v.findViewById(R.id.home_module_title);
                count = v.findViewById(R.id.home_module_count);
            }
        }
    }
}
