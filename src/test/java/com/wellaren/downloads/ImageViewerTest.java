package com.wellaren.downloads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.las.ratitas.fans.R;
import com.wellaren.Wait;
import com.viewpagerindicator.LinePageIndicator;
import com.wellaren.activity.ImageViewerActivity;
import com.wellaren.activity.MainActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.fragment.DownloadLocalFragment;
import com.wellaren.fragment.ImageViewerFragment;
import com.wellaren.mediapicker.MultiImageSelectorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ImageViewerTest {

    @Test
    public void openingAnImageOpensTheViewerAtItAndATextFileAViewerIntent() throws IOException {
        ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        app.fileManager.prepare();
        File x = new File(app.fileManager.getFolder(), "x.png");
        File y = new File(app.fileManager.getFolder(), "y.jpg");
        for (String name : new String[]{"x.png", "y.jpg", "z.txt", "zz.qqq"}) {
            new FileOutputStream(new File(app.fileManager.getFolder(), name)).close();
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DownloadLocalFragment local = DownloadsScreen.open(main, DownloadLocalFragment.class);
        Wait.until(() -> local.adapter != null && local.adapter.getItemCount() == 4);

        // the second file, the second of the two images
        local.openItem(1);
        Intent viewerIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Arrays.asList(x.getPath(), y.getPath()), viewerIntent.getStringArrayListExtra("IMAGE_LINKS"));
        // a text file starts a viewer as Android accepts it (at the manifest's target; Robolectric runs at 24)
        app.getApplicationInfo().targetSdkVersion = 34;
        local.openItem(2);
        assertEquals("text/plain", ((Intent) shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getType());

        ImageViewerActivity viewer = Robolectric.buildActivity(ImageViewerActivity.class, viewerIntent).setup().get();
        ImageViewerFragment fragment = (ImageViewerFragment) viewer.getSupportFragmentManager().findFragmentById(R.id.image_viewer_content);
        LinePageIndicator indicator = viewer.findViewById(R.id.indicator);
        assertEquals(1, fragment.viewPager.getCurrentItem());
        assertEquals(1, indicator.getCurrentItem());

        fragment.viewPager.setCurrentItem(0);
        assertEquals(0, indicator.getCurrentItem());
        assertEquals(0, fragment.currentPosition);

        // the gallery picker's choice moves the pager
        viewer.findViewById(R.id.gallery).performClick();
        ShadowActivity.IntentForResult galleryRequest = shadowOf(viewer).getNextStartedActivityForResult();
        MultiImageSelectorActivity picker = Robolectric.buildActivity(MultiImageSelectorActivity.class, galleryRequest.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        picker.recyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());

        shadowOf(viewer).receiveResult(galleryRequest.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals(1, fragment.viewPager.getCurrentItem());
        assertEquals(1, indicator.getCurrentItem());

        // Share sends the shown image through the app's FileProvider
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.menu_share));
        Intent share = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse("content://com.las.ratitas.fans.provider/downloads/y.jpg"), share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
