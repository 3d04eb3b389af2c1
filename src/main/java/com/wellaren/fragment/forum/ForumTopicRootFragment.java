/*
 * Hosts the forum topic list as a child fragment. onCreateView copies the module id and display
 * mode from the arguments into fields. onActivityCreated then posts a task that passes these
 * values to a new ForumTopicFragment placed in the root frame, so the fields must be set before
 * that task runs. Back presses go to the child back stack, and each time the fragment becomes
 * visible it installs a MenuCallback on MainActivity.
 */
package com.wellaren.fragment.forum;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.wellaren.activity.MainActivity;
import com.wellaren.context.ApplicationContext;
import com.las.ratitas.fans.R;

import core.common.navigation.BackPressHandler;
import g.app.config.ModuleConfig;
import g.app.menu.MenuCallback;

public class ForumTopicRootFragment extends Fragment implements BackPressHandler {
    public long moduleId;
    public ModuleConfig.DisplayMode displayMode;

    @Override
    public void onResume() {
        super.onResume();
        // Forcing visibility on every resume reinstalls the menu callback, so coming back to this
        // screen restores its menu handling.
        this.setMenuVisibility(true);
    }

    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
        // Only a MainActivity host gets the callback, and hiding the fragment leaves whatever
        // callback is already installed.
        if (visible && getActivity() instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) getActivity();
            if (mainActivity != null) {
                mainActivity.setMenuCallback(new MenuCallback(mainActivity, this));
            }
        }
    }

    /**
     * Back from a topic's posts returns to the topic list.
     */
    @Override
    public boolean onBackPressed() {
        return BackPressHandler.popChildBackStack(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApplicationContext applicationContext = (ApplicationContext) getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // Arguments must be set. A missing bundle throws here, a missing module id reads as 0, and
        // a missing display mode gives null, and these values are passed unchanged to the child.
        moduleId = bundle.getLong("ARG_MODULE_ID");
        displayMode = (ModuleConfig.DisplayMode) bundle.getSerializable("ARG_DISPLAY_MODE");
        View view = inflater.inflate(R.layout.forum_topic_root, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Posted to the handler so the child fragment is added after the current pass
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The posted task can run after this fragment has been removed, and at that point
                // its child fragment manager must not be used.
                if (!isAdded()) {
                    return;
                }

                // Add the topic fragment only if it isn't attached yet
                if (getChildFragmentManager().findFragmentByTag("ForumTopicFragment") == null) {
                    ForumTopicFragment fragment = new ForumTopicFragment();
                    Bundle bundle = new Bundle();
                    bundle.putLong("ARG_MODULE_ID", moduleId);
                    bundle.putSerializable("ARG_DISPLAY_MODE", displayMode);
                    fragment.setArguments(bundle);
                    // Retaining the child keeps its instance across configuration changes, and the
                    // tag check above stops a second copy from being added when this fragment is
                    // re-created.
                    fragment.setRetainInstance(true);
                    FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.forum_topic_root_frame, fragment, "ForumTopicFragment");
                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    fragmentTransaction.commit();
                }
            }
        }, 0);
    }
}
