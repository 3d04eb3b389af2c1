/*
 * Robolectric tests of the Media module's last page, which lists videos found on the device. Each
 * test registers FakeMediaStore as the MediaStore provider, starts MainActivity, opens the Media
 * module and moves its pager to the last page. There, MediaLocalRootFragment shows either the
 * folder grid or one folder's file list in its child frame. The tests click rows, press back and
 * deliver permission results, then wait on the shown child fragment and its adapter. They check
 * that videos are grouped by bucket, that the store's cursors get closed, that a file plays in the
 * mini player, and how the read-permission prompt behaves.
 */
package com.wellaren.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.las.ratitas.fans.R;
import com.wellaren.Wait;
import com.wellaren.activity.MainActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.fragment.MediaFragment;
import com.wellaren.fragment.MediaLocalFileFragment;
import com.wellaren.fragment.MediaLocalFolderFragment;
import com.wellaren.fragment.MediaLocalRootFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;


@RunWith(RobolectricTestRunner.class)
public class MediaLocalTest {


    /**
     * Whatever child fragment sits in the root's frame right now; the tests check its type to tell
     * the folder grid from a file list.
     */
    static Fragment shown(MediaLocalRootFragment root) {
        return root.getChildFragmentManager().findFragmentById(R.id.local_media_root_frame);
    }

    private static final String[] READ = {Manifest.permission.READ_EXTERNAL_STORAGE};
    private final ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();
    private FakeMediaStore store;
    private ActivityController<MainActivity> controller;

    /** Opens "On this device", the Media module's last page. */
    private MediaLocalRootFragment openLocal() {
        // The fake is registered under MediaStore.AUTHORITY before the activity starts, so the
        // app's MediaStore queries reach it. The store field keeps it so tests can add videos and
        // inspect cursors.
        store = Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MediaFragment media = MediaPlaylistTest.openMedia(controller.get());
        // The last page's index is getCount() - 1; idling the main looper lets that page's
        // fragment attach before page() looks for it.
        media.viewPager.setCurrentItem(media.viewPager.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        return MediaPlaylistTest.page(media, MediaLocalRootFragment.class);
    }

    /** The folder grid once it lists that many folders. */
    private static MediaLocalFolderFragment folders(MediaLocalRootFragment root, int count) {
        // All three conditions are needed, because the grid can be in the frame before its adapter
        // exists, and the adapter can still hold an older count. After the Clips bucket is added,
        // for example, the wait is for 3 rather than 2.
        Wait.until(() -> shown(root) instanceof MediaLocalFolderFragment
                && ((MediaLocalFolderFragment) shown(root)).getAdapter() != null
                && ((MediaLocalFolderFragment) shown(root)).getAdapter().getItemCount() == count);
        return (MediaLocalFolderFragment) shown(root);
    }

    @Test
    public void twoBucketsGiveTwoFoldersAndAFolderListsItsFilesUnderItsName() throws Exception {
        shadowOf(app).grantPermissions(READ);
        MediaLocalRootFragment root = openLocal();
        MainActivity activity = controller.get();
        MediaLocalFolderFragment folders = folders(root, 2);
        // Passing here shows that the cursor behind the folder list was closed once the grid was
        // filled.
        assertTrue(store.allClosed());

        RecyclerView grid = folders.getRecyclerView();
        grid.getChildAt(0).performClick();
        Wait.until(() -> shown(root) instanceof MediaLocalFileFragment
                && ((MediaLocalFileFragment) shown(root)).getAdapter() != null);
        MediaLocalFileFragment files = (MediaLocalFileFragment) shown(root);
        // Bucket 1 holds only a.mp4 and b.mp4; c.mp4 is in bucket 2, so it is absent from this
        // list.
        assertEquals(3, files.getAdapter().getItemCount()); // header + a.mp4, b.mp4
        assertTrue(store.allClosed());
        RecyclerView list = files.getRecyclerView();
        // Measuring and laying out the list at a fixed 480x800 creates its row views, which
        // getChildAt below needs.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals("Movies", ((TextView) list.getChildAt(0).findViewById(R.id.media_local_name)).getText().toString());
        assertEquals("a", ((TextView) list.getChildAt(1).findViewById(R.id.media_local_name)).getText().toString());

        // a file plays in the mini player
        list.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The mini player shows "a.mp4", while the list row above showed the title "a".
        assertEquals("a.mp4", ((TextView) activity.findViewById(R.id.mini_player_title)).getText().toString());

        // a video in a new bucket meanwhile: back on the grid, its folder is listed
        store.videos.add(new String[]{"Clips", "3", "/sdcard/Clips/d.mp4", "d"});
        // The grid only reaches 3 folders if the store is queried again on the way back, because
        // the new row was added after the first query.
        activity.onBackPressed();
        folders(root, 3);
    }

    @Test
    public void aDeniedReadPermissionIsAskedOnceAndAGrantListsTheFolders() {
        shadowOf(app).denyPermissions(READ);
        MediaLocalRootFragment root = openLocal();
        MainActivity activity = controller.get();
        // the prompt closing on a denial resumes the page, which asks no more
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // The same code is passed back with both permission results below.
        assertEquals(1029, asked.requestCode);
        activity.onRequestPermissionsResult(1029, READ, new int[]{PackageManager.PERMISSION_DENIED});
        // Pausing and resuming runs the page's resume path again; assertSame then shows that no
        // new permission request replaced the first one.
        controller.pause().resume();
        assertSame(asked, shadowOf(activity).getLastRequestedPermission());

        shadowOf(app).grantPermissions(READ);
        // The shadow grant comes first, so the app's permission state matches the GRANTED result
        // it is handed.
        activity.onRequestPermissionsResult(1029, READ, new int[]{PackageManager.PERMISSION_GRANTED});
        folders(root, 2);
    }
}
