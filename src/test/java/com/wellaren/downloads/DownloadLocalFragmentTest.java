/*
 * Robolectric tests of the Local downloads page. Files are written into fileManager's folder with
 * chosen sizes and modification times, and MainActivity opens the Downloads module. The tests wait
 * on the adapter's item count before checking the listing, sorting, refresh and the empty state.
 * Further tests cover delete confirmation, toolbar hiding on scroll and the read-permission
 * prompt. Asynchronous loads are awaited with Wait.until, while dialog and click results are
 * settled by idling the main looper.
 */
package com.wellaren.downloads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import com.las.ratitas.fans.R;
import com.wellaren.Wait;
import com.wellaren.activity.MainActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.fragment.DownloadLocalFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadLocalFragmentTest {
    private ApplicationContext app;
    private DownloadLocalFragment fragment;

    @Before
    public void setUp() {
        app = (ApplicationContext) RuntimeEnvironment.getApplication();
        // Read permission is granted up front, and the permission test denies it again; prepare
        // runs before any file is put into the folder.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        app.fileManager.prepare();
    }

    /**
     * Writes size zero bytes and sets the modified time from seconds; setLastModified takes
     * milliseconds, so 1000 seconds become 1000000.
     */
    private File put(String name, int size, long modifiedSeconds) throws IOException {
        File file = new File(app.fileManager.getFolder(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        file.setLastModified(modifiedSeconds * 1000);
        return file;
    }

    /**
     * The controller is kept so the permission test can pause and resume this activity.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /**
     * Builds a new activity, opens the Local page and polls until the adapter exists and shows
     * exactly count items.
     */
    private void show(int count) {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        fragment = DownloadsScreen.open(activity, DownloadLocalFragment.class);
        Wait.until(() -> fragment.adapter != null && fragment.adapter.getItemCount() == count);
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < fragment.adapter.getItemCount(); i++) {
            names.add(fragment.adapter.getItem(i).getName());
        }
        return names;
    }

    /**
     * Opens the sort dialog, clicks entry which, and waits until the page shows expected; the wait
     * is the only check, so a wrong order fails by timeout.
     */
    private void sortBy(int which, List<String> expected) {
        fragment.showSortDialog();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, which, which);
        Wait.until(() -> names().equals(expected));
    }

    /**
     * Depth-first search returning the first ListView under view, or null when there is none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) return list;
            }
        }
        return null;
    }

    @Test
    public void listsSortsRefreshesAndShowsEmpty() throws IOException {
        put("a.txt", 300, 1000);
        put("b.mp3", 100, 3000);
        put("c.png", 200, 2000);
        show(3);
        // The first listing comes in name order.
        assertEquals(Arrays.asList("a.txt", "b.mp3", "c.png"), names());

        // The expected orders fit option 1 as newest first (b 3000 s, c 2000 s, a 1000 s) and
        // option 2 as largest first (a 300, c 200, b 100 bytes).
        sortBy(1, Arrays.asList("b.mp3", "c.png", "a.txt"));
        sortBy(2, Arrays.asList("a.txt", "c.png", "b.mp3"));

        // At 400 bytes d.jpg is the largest, and it must head the list after refresh while option
        // 2 is still in force.
        put("d.jpg", 400, 4000);
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.menu_refresh));
        Wait.until(() -> fragment.adapter.getItemCount() == 4);
        assertEquals("d.jpg", fragment.adapter.getItem(0).getName());

        // Emptying the folder and refreshing must swap the list for the empty view.
        for (File file : app.fileManager.getFolder().listFiles()) {
            file.delete();
        }
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.menu_refresh));
        Wait.until(() -> fragment.emptyView.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, fragment.recyclerView.getVisibility());
    }

    /** The row menu's Delete, then the confirmation's button. */
    private void deleteFirstRow(int button) {
        // Entry 1 of the row menu must be Delete. The given button then answers the confirmation,
        // and idling applies the result.
        fragment.showItemMenu(0);
        ListView menu = findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertEquals(app.getString(R.string.delete), menu.getAdapter().getItem(1));
        menu.performItemClick(null, 1, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void deleteAsksToConfirm() throws IOException {
        File a = put("a.txt", 10, 1000);
        put("b.txt", 10, 1000);
        show(2);

        // The negative button cancels, so the file and both rows remain. The positive button then
        // removes only the first row's file, a.txt.
        deleteFirstRow(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(a.exists());
        assertEquals(Arrays.asList("a.txt", "b.txt"), names());

        deleteFirstRow(DialogInterface.BUTTON_POSITIVE);
        assertFalse(a.exists());
        assertEquals(Arrays.asList("b.txt"), names());
        assertTrue(new File(app.fileManager.getFolder(), "b.txt").exists());
    }

    private void swipe(int dy) {
        DownloadsScreen.swipe(fragment.recyclerView, dy);
    }

    @Test
    public void downloadsShowsItsTwoTabsTitledOnceAndOnLocalScrollingOnHidesTheToolbarAndScrollingBackShowsIt() throws IOException {
        // Forty rows give the list enough content to scroll far in both directions.
        for (int i = 0; i < 40; i++) {
            put("file" + i + ".txt", 10, 1000);
        }
        show(40);
        TabLayout tabs = activity.findViewById(R.id.home_tab_pager_tab);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.home_tab_frame).getVisibility());
        assertEquals(2, tabs.getTabCount());
        assertEquals("Downloads", activity.getSupportActionBar().getTitle().toString());
        assertEquals(app.getString(R.string.search), ((TextView) activity.findViewById(R.id.app_bar_search)).getText().toString());
        // a tap on Local
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping the second tab view must move the pager to index 1, the Local page.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());

        // A 2000 forward scroll hides the toolbar, a 500 scroll back shows it, and a further 300
        // forward hides it again.
        swipe(2000);
        assertFalse(activity.isToolbarShown());

        swipe(-500);
        assertTrue(activity.isToolbarShown());
        swipe(300);
        assertFalse(activity.isToolbarShown());
    }

    @Test
    public void aDeniedReadPermissionIsAskedOnceAndAGrantReloads() throws IOException {
        // With permission denied the page still lists the one file present; b.txt, added
        // afterwards, appears only once a grant makes the page reload.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        put("a.txt", 10, 1000);
        show(1);
        put("b.txt", 10, 2000);
        String[] read = {Manifest.permission.READ_EXTERNAL_STORAGE};
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        // the page shown asks; the prompt closing on a denial resumes it, and it asks no more
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // The recorded request code is fed back unchanged in both results below.
        assertEquals(1029, asked.requestCode);
        activity.onRequestPermissionsResult(1029, read, new int[]{PackageManager.PERMISSION_DENIED});
        // Pause then resume stands for the prompt closing; finding the same request object
        // afterwards proves no second request was made.
        controller.pause().resume();
        assertSame(asked, shadowOf(activity).getLastRequestedPermission());

        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // After a grant result the page reloads and must show both files.
        activity.onRequestPermissionsResult(1029, read, new int[]{PackageManager.PERMISSION_GRANTED});
        Wait.until(() -> fragment.adapter.getItemCount() == 2);
    }
}
