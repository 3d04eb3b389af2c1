package com.wellaren.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Lifecycle;

import com.las.ratitas.fans.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.fragment.MenuDelegatorFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;

import crashreport.handler.CrashExceptionHandler;
import crashreport.handler.CrashUtil;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    public static class SyncMenuFragment extends MenuDelegatorFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setHasOptionsMenu(true);
        }

        @Override
        public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
            menu.add(Menu.NONE, 42, Menu.NONE, "Sync");
        }
    }

    @Test
    public void startColoursTheStatusBarFromTheTheme() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();

        assertSame(app, activity.appContext);
        assertEquals(Color.parseColor(app.themeManager.getCurrentTheme().ActionBarBgColor), activity.getWindow().getStatusBarColor());
        // the light theme's bar is light, so the status bar gets dark icons
        assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);
        assertEquals(activity.getString(R.string.app_name), activity.titleView.getText().toString());
        assertNotNull(activity.findViewById(R.id.main_content_frame));
        assertSame(activity, app.activityTracker.getMainActivity());
    }

    @Test
    public void uncaughtExceptionIsLoggedAndHandedOn() throws Exception {
        Thread.UncaughtExceptionHandler installed = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(installed instanceof CrashExceptionHandler);
        final Throwable[] handedOn = new Throwable[1];
        ((CrashExceptionHandler) installed).defaultHandler = (thread, e) -> handedOn[0] = e;

        IllegalStateException crash = new IllegalStateException("boom in test");
        installed.uncaughtException(Thread.currentThread(), crash);

        assertSame(crash, handedOn[0]);
        String log = new String(Files.readAllBytes(CrashUtil.getCrashLog().toPath()));
        assertTrue(log.contains("IllegalStateException: boom in test"));
        assertTrue(log.contains("uncaughtExceptionIsLoggedAndHandedOn"));
    }

    @Test
    public void delegatedMenuItemsFollowTheFragmentLifecycle() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        SyncMenuFragment fragment = new SyncMenuFragment();
        activity.getSupportFragmentManager().beginTransaction().add(R.id.main_content_frame, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(toolbar.getMenu().findItem(42));

        // hidden from the user: the item leaves the menu
        fragment.setUserVisibleHint(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(toolbar.getMenu().findItem(42));
        fragment.setUserVisibleHint(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(toolbar.getMenu().findItem(42));

        // paused: the item leaves the menu until the fragment resumes
        activity.getSupportFragmentManager().beginTransaction().setMaxLifecycle(fragment, Lifecycle.State.STARTED).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(toolbar.getMenu().findItem(42));
        activity.getSupportFragmentManager().beginTransaction().setMaxLifecycle(fragment, Lifecycle.State.RESUMED).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(toolbar.getMenu().findItem(42));
    }
}
