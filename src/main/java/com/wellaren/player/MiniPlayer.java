package com.wellaren.player;

import android.view.View;

import com.las.ratitas.fans.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.context.ApplicationContext;

/**
 * The mini player in MainActivity's bottom sheet frame.
 */
public class MiniPlayer {

    public final ApplicationContext appContext;

    public MiniPlayer(ApplicationContext appContext) {
        this.appContext = appContext;
    }

    public View getFrame() {
        MainActivity mainActivity = appContext.activityTracker.getMainActivity();
        return mainActivity == null ? null : mainActivity.findViewById(R.id.bottom_sheet_frame);
    }

    public void show() {
        View frame = getFrame();
        if (frame != null) {
            frame.setVisibility(View.VISIBLE);
        }
    }

    public void hide() {
        View frame = getFrame();
        if (frame != null) {
            frame.setVisibility(View.GONE);
        }
    }
}
