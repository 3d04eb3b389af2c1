/*
 * Robolectric tests of the local downloads list, the image viewer and its download action. The
 * first test writes four empty files into the file manager's folder and opens them from the
 * downloads list. It captures the intent the list starts for an image and builds the viewer from
 * that same intent, so the list, pager, page indicator, gallery picker, share and recreation are
 * all checked in one run. The second test builds the viewer from links plus a cookie and its
 * domain, downloads from each page and reads the queued requests back from the download manager
 * shadow.
 */
package com.wellaren.downloads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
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
import com.wellaren.fragment.ImageViewerItemFragment;
import com.wellaren.mediapicker.MultiImageSelectorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImageViewerTest {

    @Test
    public void openingAnImageOpensTheViewerAtItAndATextFileAViewerIntent() throws IOException {
        ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        app.fileManager.prepare();
        File x = new File(app.fileManager.getFolder(), "x.png");
        File y = new File(app.fileManager.getFolder(), "y.jpg");
        // Two images and two other files: the list shows all four, while the viewer intent checked
        // below carries only the two image paths, so y.jpg is position 1 in both.
        for (String name : new String[]{"x.png", "y.jpg", "z.txt", "zz.qqq"}) {
            new FileOutputStream(new File(app.fileManager.getFolder(), name)).close();
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DownloadLocalFragment local = DownloadsScreen.open(main, DownloadLocalFragment.class);
        // The list fills later, so the test waits for it; openItem on an unfilled adapter would
        // have no row to open.
        Wait.until(() -> local.adapter != null && local.adapter.getItemCount() == 4);

        // the second file, the second of the two images
        local.openItem(1);
        // This captured intent later builds the viewer, so the viewer sees exactly what the list
        // sent.
        Intent viewerIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Arrays.asList(x.getPath(), y.getPath()), viewerIntent.getStringArrayListExtra("IMAGE_LINKS"));
        // a text file starts a viewer as Android accepts it (at the manifest's target; Robolectric runs at 24)
        app.getApplicationInfo().targetSdkVersion = 34;
        local.openItem(2);
        // The started intent wraps the view intent in EXTRA_INTENT, and the inner one carries the
        // MIME type expected for z.txt.
        assertEquals("text/plain", ((Intent) shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getType());

        ActivityController<ImageViewerActivity> viewerController = Robolectric.buildActivity(ImageViewerActivity.class, viewerIntent).setup();
        ImageViewerActivity viewer = viewerController.get();
        ImageViewerFragment fragment = (ImageViewerFragment) viewer.getSupportFragmentManager().findFragmentById(R.id.image_viewer_content);
        LinePageIndicator indicator = viewer.findViewById(R.id.indicator);
        // The pager starts at 1 because list item 1, y.jpg, is also the second entry of the image
        // list.
        assertEquals(1, fragment.viewPager.getCurrentItem());
        assertEquals(1, indicator.getCurrentItem());

        fragment.viewPager.setCurrentItem(0);
        assertEquals(0, indicator.getCurrentItem());
        // Paging by hand moves the indicator and the fragment's currentPosition together.
        assertEquals(0, fragment.currentPosition);

        // the gallery picker's choice moves the pager
        viewer.findViewById(R.id.gallery).performClick();
        ShadowActivity.IntentForResult galleryRequest = shadowOf(viewer).getNextStartedActivityForResult();
        MultiImageSelectorActivity picker = Robolectric.buildActivity(MultiImageSelectorActivity.class, galleryRequest.intent).setup().get();
        // Runs the picker's pending main-thread work so that adapter position 1 has a view holder;
        // otherwise findViewHolderForAdapterPosition could return null.
        shadowOf(Looper.getMainLooper()).idle();
        picker.recyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());

        // Hands the picker's result to the viewer as if the request had returned, which moves the
        // pager from 0 back to 1.
        shadowOf(viewer).receiveResult(galleryRequest.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals(1, fragment.viewPager.getCurrentItem());
        assertEquals(1, indicator.getCurrentItem());

        // Share sends the shown image through the app's FileProvider
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.menu_share));
        Intent share = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Position 1 is y.jpg, so the stream URI names that file under the provider's downloads
        // path.
        assertEquals(Uri.parse("content://com.las.ratitas.fans.provider/downloads/y.jpg"), share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // recreated (as on rotation) after paging away from the image it opened at: the shown image stays
        fragment.viewPager.setCurrentItem(0);
        // recreate() destroys the activity and rebuilds it from saved state. The fragment and
        // indicator are looked up again because the old references belong to the destroyed
        // instance.
        ImageViewerActivity recreated = viewerController.recreate().get();
        ImageViewerFragment recreatedFragment = (ImageViewerFragment) recreated.getSupportFragmentManager().findFragmentById(R.id.image_viewer_content);
        // The expected 0, rather than the intent's starting index 1, shows that the saved position
        // wins over the intent.
        assertEquals(0, recreatedFragment.viewPager.getCurrentItem());
        assertEquals(0, recreatedFragment.currentPosition);
        assertEquals(0, ((LinePageIndicator) recreated.findViewById(R.id.indicator)).getCurrentItem());
    }

    @Test
    public void downloadsSendTheCookieOnlyToItsDomainAndPagesLeftBehindStopFollowingTheBar() {
        ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Two hosts sit under example.org and one sits outside it. With the domain .example.org,
        // the first two requests are expected to carry the cookie and the third none.
        List<String> links = Arrays.asList("http://img.example.org/a.png", "http://example.org/b.png", "http://cdn.example.net/c.png");
        Intent intent = new Intent(app, ImageViewerActivity.class)
                .putStringArrayListExtra("IMAGE_LINKS", new ArrayList<>(links))
                .putExtra("COOKIE_STRING", "session=1")
                .putExtra("COOKIE_DOMAIN", ".example.org");
        ImageViewerActivity viewer = Robolectric.buildActivity(ImageViewerActivity.class, intent).setup().get();
        ImageViewerFragment fragment = (ImageViewerFragment) viewer.getSupportFragmentManager().findFragmentById(R.id.image_viewer_content);
        // Captured before paging away, so it can still be checked after the pager has dropped it.
        ImageViewerItemFragment firstPage = page(fragment, links.get(0));

        // each image downloaded from its own page
        for (int position = 0; position < links.size(); position++) {
            fragment.viewPager.setCurrentItem(position);
            fragment.onOptionsItemSelected(new RoboMenuItem(R.id.menu_download));
        }
        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(3, downloads.getRequestCount());
        List<String> cookies = new ArrayList<>();
        // Ids 0 to 2 follow the enqueue order, which is one request per page in link order.
        for (long id = 0; id < 3; id++) {
            String cookie = null;
            // A request without a Cookie header leaves cookie null, which prints as "null" in the
            // string below.
            for (android.util.Pair<String, String> header : shadowOf(downloads.getRequest(id)).getRequestHeaders()) {
                if (header.first.equals("Cookie")) {
                    cookie = header.second;
                }
            }
            cookies.add(shadowOf(downloads.getRequest(id)).getUri() + " " + cookie);
        }
        assertEquals(Arrays.asList(links.get(0) + " session=1", links.get(1) + " session=1", links.get(2) + " null"), cookies);

        // the first page is gone: the options menu opening reaches the shown page only
        ImageViewerItemFragment shownPage = page(fragment, links.get(2));
        // Simulates the action bar's menu opening; only the page now shown, position 2, is
        // expected to be told.
        viewer.getSupportActionBar().dispatchMenuVisibilityChanged(true);
        assertTrue(shownPage.menuVisible);
        assertFalse(firstPage.isAdded());
        assertFalse(firstPage.menuVisible);
    }

    /**
     * Casts every child fragment to ImageViewerItemFragment, so a child of another type would
     * throw; get() throws if no page has that link.
     */
    private static ImageViewerItemFragment page(ImageViewerFragment viewer, String link) {
        return (ImageViewerItemFragment) viewer.getChildFragmentManager().getFragments().stream()
                .filter(f -> link.equals(((ImageViewerItemFragment) f).imageLink)).findFirst().get();
    }
}
