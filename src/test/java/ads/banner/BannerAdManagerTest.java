/*
 * Robolectric tests of how banner ads fill the ad slot. Before each test, the app's synced
 * metadata is set to a full user allocation of Facebook banners and AdsBannerHelper is
 * initialised. A test then adjusts further fields and either starts MainActivity or drives a
 * BannerAdManager on a fresh slot. Each test idles the main looper so posted loads and callbacks
 * run before it checks the slot's children.
 */
package ads.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.las.ratitas.fans.R;
import com.wellaren.Wait;
import com.wellaren.activity.MainActivity;
import com.wellaren.context.ApplicationContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import lib.core.ads.AdsBannerHelper;

@RunWith(RobolectricTestRunner.class)
public class BannerAdManagerTest {

    /**
     * The shared Application; tests write its metadataAppSync fields directly to choose which ad
     * the slot gets.
     */
    private final ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();

    /**
     * The fields are assigned before AdsBannerHelper.init, so the helper is initialised after the
     * user's allocation, type and placement id are in place.
     */
    @Before
    public void userFacebookAdAtFullAllocation() {
        app.metadataAppSync.UserAdAllocation = 100;
        app.metadataAppSync.UserAdType = "FacebookAd";
        app.metadataAppSync.UserFacebookAdId = "user-facebook-banner";
        AdsBannerHelper.init(app);
    }

    /**
     * Asks createAdContainer for a container and returns its ad_view_layout, the ViewGroup that
     * loadBanner fills with an ad view.
     */
    private ViewGroup newSlot() {
        return (ViewGroup) BannerAdManager.createAdContainer(app).findViewById(R.id.ad_view_layout);
    }

    /**
     * Runs the tasks queued on the main looper, so posted ad loads and their callbacks finish
     * before the assertions read the slot.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void fullUserAllocationShowsTheUsersAdTypeUnderTheContent() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        ViewGroup slot = activity.findViewById(R.id.ad_view_layout);
        // The first child must be a Facebook AdView carrying the placement id set in setUp.
        assertEquals("user-facebook-banner", ((com.facebook.ads.AdView) slot.getChildAt(0)).getPlacementId());

        // laid out while the toolbar shows, the whole banner is on screen
        View ad = slot.getChildAt(0);
        Rect shown = new Rect();
        // Polls until layout has given the banner a height, so the visible-rect comparison below
        // measures a laid-out view.
        Wait.until(() -> ad.getHeight() > 0);
        assertTrue(activity.isToolbarShown());
        assertTrue(ad.getGlobalVisibleRect(shown));
        // Equal heights mean no part of the banner is cut off by the toolbar or the window edge.
        assertEquals(ad.getHeight(), shown.height());
    }

    @Test
    public void adsOffLoadNoBanner() {
        // With IsShowAd false the slot must stay empty, even though an in-house vendor banner is
        // fully configured.
        app.metadataAppSync.IsShowAd = false;
        app.metadataAppSync.VendorAdType = "WellaRenAd";
        app.metadataAppSync.VendorWellaRenAdBannerUri = "file:///banner.png";
        app.metadataAppSync.VendorWellaRenAdClickUri = "http://127.0.0.1/";
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.ad_view_layout)).getChildCount());
    }

    @Test
    public void aFailedAdLoadsTheNextInTheQueue() {
        // The next Facebook load fails, so the manager must move on to the next ad in its queue,
        // which here is expected to be a Google AdView.
        com.facebook.ads.AdView.failNextLoad();
        ViewGroup slot = newSlot();
        new BannerAdManager("Test", app, 0).loadBanner(slot);
        idle();
        assertTrue(slot.getChildAt(0) instanceof com.google.android.gms.ads.AdView);
    }

    @Test
    public void tappingTheInHouseBannerOpensItsLink() {
        app.getApplicationInfo().targetSdkVersion = 34;
        // Allocation 0 gives the slot to the vendor ad, here the in-house WellaRenAd with a local
        // image and a click link.
        app.metadataAppSync.UserAdAllocation = 0;
        app.metadataAppSync.VendorAdType = "WellaRenAd";
        app.metadataAppSync.VendorWellaRenAdBannerUri = "file:///banner.png";
        app.metadataAppSync.VendorWellaRenAdClickUri = "http://127.0.0.1/offer";
        ViewGroup slot = newSlot();
        new BannerAdManager("Test", app, 0).loadBanner(slot);
        idle();
        // A click on the banner view must start an ACTION_VIEW activity whose data is the
        // configured click link.
        slot.getChildAt(0).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://127.0.0.1/offer", opened.getDataString());
    }

    @Test
    public void aSecondSlotReusesTheCachedView() {
        // One manager serves both slots, so the second loadBanner can hand over the view it
        // already built.
        BannerAdManager manager = new BannerAdManager("Test", app, 1);
        ViewGroup first = newSlot();
        manager.loadBanner(first);
        idle();
        View ad = first.getChildAt(0);

        ViewGroup second = newSlot();
        manager.loadBanner(second);
        idle();
        // The same instance moves to the second slot and leaves the first empty, since an Android
        // View can have only one parent.
        assertSame(ad, second.getChildAt(0));
        assertEquals(0, first.getChildCount());
    }
}
