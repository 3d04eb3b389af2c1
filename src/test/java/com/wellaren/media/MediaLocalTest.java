package com.wellaren.media;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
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


@RunWith(RobolectricTestRunner.class)
public class MediaLocalTest {


    static Fragment shown(MediaLocalRootFragment root) {
        return root.getChildFragmentManager().findFragmentById(R.id.local_media_root_frame);
    }

    @Test
    public void twoBucketsGiveTwoFoldersAndAFolderListsItsFilesUnderItsName() throws Exception {
        ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        MediaFragment media = MediaPlaylistTest.openMedia(activity);
        media.viewPager.setCurrentItem(media.viewPager.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        MediaLocalRootFragment root = MediaPlaylistTest.page(media, MediaLocalRootFragment.class);
        Wait.until(() -> shown(root) instanceof MediaLocalFolderFragment
                && ((MediaLocalFolderFragment) shown(root)).getAdapter() != null);
        MediaLocalFolderFragment folders = (MediaLocalFolderFragment) shown(root);
        assertEquals(2, folders.getAdapter().getItemCount());

        RecyclerView grid = folders.getRecyclerView();
        grid.getChildAt(0).performClick();
        Wait.until(() -> shown(root) instanceof MediaLocalFileFragment
                && ((MediaLocalFileFragment) shown(root)).getAdapter() != null);
        MediaLocalFileFragment files = (MediaLocalFileFragment) shown(root);
        assertEquals(3, files.getAdapter().getItemCount()); // header + a.mp4, b.mp4
        RecyclerView list = files.getRecyclerView();
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals("Movies", ((TextView) list.getChildAt(0).findViewById(R.id.media_local_name)).getText().toString());
        assertEquals("a", ((TextView) list.getChildAt(1).findViewById(R.id.media_local_name)).getText().toString());

        // a file plays in the mini player
        list.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("a.mp4", ((TextView) activity.findViewById(R.id.mini_player_title)).getText().toString());

        activity.onBackPressed();
        Wait.until(() -> shown(root) instanceof MediaLocalFolderFragment);
    }
}
