/*
 * Robolectric tests of MainActivity start-up and menu handling. They cover the status bar colour
 * and icon contrast taken from the current theme, and the installed crash handler logging a crash
 * and then forwarding it. They also cover options-menu items added and removed as fragments change
 * visibility or lifecycle state. Each test builds its own activity with setup(); the menu tests
 * idle the main looper after each change before reading the toolbar menu.
 */
package com.wellaren.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;
import androidx.lifecycle.Lifecycle;

import com.las.ratitas.fans.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.context.Settings;
import com.wellaren.data.Module;
import com.wellaren.fragment.FeedItemFragment;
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

    @Test
    public void startColoursTheStatusBarFromTheTheme() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();

        // The activity must hold the very Application instance Robolectric created, not another
        // context.
        assertSame(app, activity.appContext);
        // The status bar colour is parsed from the theme's ActionBarBgColor string, so the two
        // must match exactly.
        assertEquals(Color.parseColor(app.themeManager.getCurrentTheme().ActionBarBgColor), activity.getWindow().getStatusBarColor());
        // the light theme's bar is light, so the status bar gets dark icons
        assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);
        assertNotNull(activity.findViewById(R.id.main_content_frame));
        // Start-up registers this activity with the app's activityTracker as the main activity.
        assertSame(activity, app.activityTracker.getMainActivity());
    }

    @Test
    public void theDarkThemesBarKeepsLightStatusBarIcons() {
        // commit writes the dark-theme preference synchronously before the activity is built, so
        // the theme chosen at start is already dark.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean(Settings.KEY_DARK_THEME, true).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(Color.parseColor(activity.appContext.themeManager.getCurrentTheme().ActionBarBgColor), activity.getWindow().getStatusBarColor());
        // A zero masked value means the light-status-bar flag is clear, which leaves light icons
        // on the dark bar.
        assertEquals(0, activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    @Test
    public void uncaughtExceptionIsLoggedAndHandedOn() throws Exception {
        // Reads the process-wide default handler; the test passes only if start-up installed a
        // CrashExceptionHandler there.
        Thread.UncaughtExceptionHandler installed = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(installed instanceof CrashExceptionHandler);
        // A one-element array lets the lambda record the throwable, since a lambda can't assign a
        // local. Replacing defaultHandler keeps the forwarded crash away from the runtime's real
        // default handler.
        final Throwable[] handedOn = new Throwable[1];
        ((CrashExceptionHandler) installed).defaultHandler = (thread, e) -> handedOn[0] = e;

        IllegalStateException crash = new IllegalStateException("boom in test");
        // Called directly on the current thread, so the handler runs without any thread actually
        // dying.
        installed.uncaughtException(Thread.currentThread(), crash);

        assertSame(crash, handedOn[0]);
        // The crash log must hold both the exception line and a stack frame naming this test
        // method, which shows the full trace is written.
        String log = new String(Files.readAllBytes(CrashUtil.getCrashLog().toPath()));
        assertTrue(log.contains("IllegalStateException: boom in test"));
        assertTrue(log.contains("uncaughtExceptionIsLoggedAndHandedOn"));
    }

    @Test
    public void delegatedMenuItemsFollowTheFragmentLifecycle() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // Takes the first module with guid feed-lasratitas from the seeded database; get(0) throws
        // if seeding made none.
        Module ratitas = ((ApplicationContext) RuntimeEnvironment.getApplication()).database.getModulesByGuid("feed-lasratitas").get(0);
        activity.openModule(ratitas.getType(), ratitas.getModuleId(), ratitas.getGuid(), true, false);
        shadowOf(Looper.getMainLooper()).idle();
        FeedItemFragment fragment = (FeedItemFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_content_frame);
        // While the feed fragment is shown and resumed, its sync item is in the toolbar menu.
        assertNotNull(toolbar.getMenu().findItem(R.id.menu_sync_now));

        // hidden from the user: the item leaves the menu
        fragment.setUserVisibleHint(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(toolbar.getMenu().findItem(R.id.menu_sync_now));
        fragment.setUserVisibleHint(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(toolbar.getMenu().findItem(R.id.menu_sync_now));

        // paused: the item leaves the menu until the fragment resumes
        activity.getSupportFragmentManager().beginTransaction().setMaxLifecycle(fragment, Lifecycle.State.STARTED).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(toolbar.getMenu().findItem(R.id.menu_sync_now));
        // Raising the cap back to RESUMED resumes the fragment, and its item must return.
        activity.getSupportFragmentManager().beginTransaction().setMaxLifecycle(fragment, Lifecycle.State.RESUMED).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(toolbar.getMenu().findItem(R.id.menu_sync_now));
    }

    @Test
    public void hidingAParentTakesTheMenusOfAllItsChildren() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Three plain delegator fragments: parent is added to the activity, and the other two are
        // added as its children.
        MenuDelegatorFragment parent = new MenuDelegatorFragment();
        MenuDelegatorFragment first = new MenuDelegatorFragment();
        MenuDelegatorFragment second = new MenuDelegatorFragment();
        activity.getSupportFragmentManager().beginTransaction().add(parent, "parent").commitNow();
        parent.getChildFragmentManager().beginTransaction().add(first, "first").add(second, "second").commitNow();
        first.setHasOptionsMenu(true);
        second.setHasOptionsMenu(true);
        // Once both attached children report an options menu, the parent holds exactly two
        // delegates.
        assertEquals(2, parent.delegates.size());

        // Hiding only the parent must empty its delegates and drop both children from the
        // activity's fragments list, taking their menus with them.
        parent.setUserVisibleHint(false);
        assertTrue(parent.delegates.isEmpty());
        assertFalse(activity.fragments.contains(first));
        assertFalse(activity.fragments.contains(second));
    }
}
