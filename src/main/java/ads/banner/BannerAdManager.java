/*
 * Loads banner ads into a caller's ViewGroup by working through an ordered fallback queue, and
 * keeps loaded network ad views in a short-lived cache that later loads rotate through. loadBanner
 * asks getAdConfig for the chosen source and builds a LinkedList of configs. loadFromQueue then
 * polls one entry and starts the Audience Network, Google Mobile Ads or Fresco image loader. Each
 * loader's failure callback polls the same queue again, so every entry is tried at most once.
 * Network loaders first call getCachedView, whose index comes from loadAttempts, so a cached view
 * can stand in for a new request. Loaded network ads go through addAdView, which records and
 * attaches them, while setLabelVisibility toggles the spacer views that createAdContainer builds
 * around the slot.
 */
package ads.banner;

import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.wellaren.context.ApplicationContext;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.las.ratitas.fans.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import app.core.model.AdConfig;
import app.core.model.CachedAd;
import app.common.util.DisplayUtils;
import app.common.util.ErrorLogger;
import lib.privacy.consent.ConsentHelper;

// this class can cache views and show them on next load
public class BannerAdManager {

    /**
     * Supplies the sync metadata, screen size data, the load gate and the Context used to build
     * views and start activities. Every load path dereferences it, so it must be set before any
     * load call.
     */
    public ApplicationContext appContext;
    /**
     * Holds loaded network ad views with their load time. getCachedView drops entries older than
     * 30 minutes, and addAdView never trims the list to cacheLimit, so it can grow past that
     * limit.
     */
    public List<CachedAd> cachedAds;
    /**
     * Zero turns rotation off and keeps only the latest ad in cachedAds. A negative value stops
     * addAdView from recording ads at all. A positive value is the rotation length unless more ads
     * than that are cached.
     */
    public int cacheLimit;

    /**
     * Incremented in the finally block of each network load call, including calls that return
     * early, and taken modulo the rotation length to pick the cached view. Image banners never
     * advance it.
     */
    public int loadAttempts = 0;
    /**
     * Counts addAdView calls, whether or not the view was newly cached or attached.
     */
    public int viewCount = 0;

    /**
     * The requested slot shape, which each loader maps to its own SDK size. SMART differs from
     * BANNER only in the AdMob loader, and there only on screen size categories 3 and 4.
     */
    public enum BannerType {
        SMART,
        BANNER,
        LARGE_BANNER,
        RECTANGLE
    }

    /**
     * Shows a cached view when getCachedView yields one; otherwise requests an Audience Network
     * banner sized by bannerType and screen category. On success addAdView caches and attaches it;
     * on error the spacers are hidden and the next queued config is tried.
     */
    public void loadFacebookBanner(final ViewGroup group, String facebookAdId, final BannerType bannerType, final LinkedList<AdConfig> adQueue) {

        try {
            // A non-null result means a cached ad has already been moved into group, so no request
            // is made; loadAttempts still advances in the finally block.
            if (getCachedView(group) != null) {
                return;
            }

            // When the app says ads must not load, nothing is requested and the rest of adQueue is
            // abandoned.
            if (!appContext.shouldLoadAds()) {
                return;
            }

            AdSettings.setDebugBuild(false);

            // The SDK is initialized lazily on first use, and later calls skip this step.
            if (!AudienceNetworkAds.isInitialized(appContext)) {
                AudienceNetworkAds
                        .buildInitSettings(appContext)
                        .initialize();
            }
            AdView adView;

            // RECTANGLE maps to the 250 dp tall size and LARGE_BANNER to 90 dp. BANNER and SMART
            // get 90 dp on screen size categories 4 and 3, and 50 dp on any other category.
            if (bannerType == BannerType.RECTANGLE) {
                adView = new AdView(group.getContext(), facebookAdId, AdSize.RECTANGLE_HEIGHT_250);
            } else if (bannerType == BannerType.LARGE_BANNER) {
                adView = new AdView(group.getContext(), facebookAdId, AdSize.BANNER_HEIGHT_90);
            } else if (bannerType == BannerType.BANNER) {
                if (appContext.screenSizeCategory == 4) {
                    adView = new AdView(group.getContext(), facebookAdId, AdSize.BANNER_HEIGHT_90);
                } else if (appContext.screenSizeCategory == 3) {
                    adView = new AdView(group.getContext(), facebookAdId, AdSize.BANNER_HEIGHT_90);
                } else {
                    adView = new AdView(group.getContext(), facebookAdId, AdSize.BANNER_HEIGHT_50);
                }
            } else {
                if (appContext.screenSizeCategory == 4) {
                    adView = new AdView(group.getContext(), facebookAdId, AdSize.BANNER_HEIGHT_90);
                } else if (appContext.screenSizeCategory == 3) {
                    adView = new AdView(group.getContext(), facebookAdId, AdSize.BANNER_HEIGHT_90);
                } else {
                    adView = new AdView(group.getContext(), facebookAdId, AdSize.BANNER_HEIGHT_50);
                }
            }

            adView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // Set an AdListener for the AdView
            final AdView finalAdView = adView;
            AdListener listener = new AdListener() {

                @Override
                public void onAdLoaded(Ad ad) {
                    try {
                        // Runs from the SDK callback after loadAd has returned, so the cache and
                        // the group are updated asynchronously, not within this method.
                        addAdView(finalAdView, group, CachedAd.AdSource.Facebook);
                    } catch (Exception ex) {
                        ErrorLogger.log(ex);
                    }
                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    setLabelVisibility(group, View.GONE);
                    // Passing the same queue continues the fallback chain from where it stopped.
                    // When the queue is empty, loadFromQueue returns and the slot stays empty with
                    // its spacers hidden.
                    loadFromQueue(adQueue, group, bannerType);
                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            };


            // Request an ad
            adView.loadAd(adView.buildLoadAdConfig().withAdListener(listener).build());

        } catch (Exception ex) {
            ErrorLogger.log(ex);
        } finally {
            // Runs on every path, including the early returns above, so each call moves the cache
            // rotation forward by one.
            loadAttempts++;
        }
    }

    /**
     * INVISIBLE rather than GONE keeps each cached view's layout space while it is hidden.
     */
    public void hideCachedViews() {

        for (CachedAd cachedAd : cachedAds) {
            View view = cachedAd.view;
            view.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Fades in over 500 ms only the views that are not already visible, so a second call does not
     * restart the animation.
     */
    public void showCachedViews() {

        for (CachedAd cachedAd : cachedAds) {

            final View view = cachedAd.view;
            if (view.getVisibility() != View.VISIBLE) {
                view.setVisibility(View.VISIBLE);

                view.setAlpha(0.0f);
                view.animate()
                        .alpha(1.0f)
                        .setDuration(500)
                        .setListener(null);
            }
        }
    }

    /**
     * Starts with an empty cache and loadAttempts at zero.
     */
    public BannerAdManager(String screenName, ApplicationContext appContext, int cacheLimit) {

        this.appContext = appContext;

        this.cacheLimit = cacheLimit;

        cachedAds = new ArrayList<>();
    }

    /**
     * Returns null when the sync metadata is missing or invalid, or when any step throws, for
     * example on a null UserAdType once the user ad is picked. Otherwise enabled follows IsShowAd
     * and userAd is drawn from UserAdAllocation.
     */
    public AdConfig getAdConfig() {
        //bool isShowingAds
        //string adType ('AdmobAd' or 'FacebookAd')
        AdConfig result = new AdConfig();
        try {

            if (this.appContext.metadataAppSync == null) {
                return null;
            }

            if (!appContext.metadataAppSync.IsValid) {
                return null;
            }

            // UserAdAllocation is a percentage: null or 0 never picks the user ad, and 100 or more
            // always picks it.
            if (this.appContext.metadataAppSync.IsShowAd) {
                result.enabled = true;
                if (appContext.metadataAppSync.UserAdAllocation != null && appContext.metadataAppSync.UserAdAllocation > 0) {
                    if (appContext.metadataAppSync.UserAdAllocation >= 100) {
                        result.userAd = true;
                    } else {
                        // Seeded from the current time in milliseconds, and nextInt(100) yields a
                        // value from 0 to 99.
                        Random random = new Random(new Date().getTime());
                        // With an allocation of 40, randomNumber 0 to 29 gives sums of 10 to 39,
                        // which are below 40, so 30 of the 100 values pick the user ad.
                        // Allocations from 1 to 10 never pass here, because the sum is at least
                        // 10.
                        int randomNumber = random.nextInt(100);
                        //if user ad allocation is ie 40, this will result in 10-39 range of random numbers showing user
                        result.userAd = ((randomNumber + 10) < appContext.metadataAppSync.UserAdAllocation);
                    }
                } else {
                    result.userAd = false;
                }
            } else {
                result.enabled = false;
                result.userAd = false;
                result.adType = null;
            }

            // The user ad is kept only when its type is AdmobAd with a banner id, or FacebookAd
            // with an ad id. Any other type, or a missing id, falls back to the vendor type.
            if (result.enabled && result.userAd) {
                if (appContext.metadataAppSync.UserAdType.equals("AdmobAd")) {
                    if (TextUtils.isEmpty(appContext.metadataAppSync.UserAdmobIdBanner)) {
                        result.userAd = false;
                    }
                } else if (appContext.metadataAppSync.UserAdType.equals("FacebookAd")) {
                    if (TextUtils.isEmpty(appContext.metadataAppSync.UserFacebookAdId)) {
                        result.userAd = false;
                    }
                }

                if (!appContext.metadataAppSync.UserAdType.equals("AdmobAd") && !appContext.metadataAppSync.UserAdType.equals("FacebookAd")) {
                    result.userAd = false;
                }
            }

            // Every path that reaches this line sets adType, so a disabled config also carries
            // VendorAdType, which replaces the null set above.
            if (result.userAd) {
                result.adType = appContext.metadataAppSync.UserAdType;
            } else {
                result.adType = appContext.metadataAppSync.VendorAdType;
            }

            return result;

        } catch (Exception ex) {
            ErrorLogger.log(ex);
            return null;
        }
    }

    /**
     * Drops entries older than 30 minutes. Then, for a positive cacheLimit, it picks the entry at
     * loadAttempts modulo the larger of the cache size and cacheLimit, and moves its view into
     * group in place of group's children. Example: limit 3, two cached ads and loadAttempts 4 give
     * index 1, so the second ad is shown. With loadAttempts 5 the index is 2, which is past the
     * list, so null is returned and a network load follows.
     */
    public final View getCachedView(final ViewGroup group) {

        //loop through cached ads and find valid one
        Date currentDate = new Date();
        Iterator<CachedAd> it = cachedAds.iterator();
        while (it.hasNext()) {
            CachedAd cachedAd = it.next();

            //if ad is older than half an hour
            if (currentDate.getTime() > (cachedAd.createdAt.getTime() + 1800000)) {
                //remove it
                it.remove();
            }

            if (cachedAd.view != null) {
                cachedAd.view.getParent();
            }
        }

        // A null group still prunes expired entries but never receives a view.
        if (group != null) {
            //if cache disabled (0), return null
            if (cacheLimit > 0) {

                //if number of loaded ads is less than limit, just use limit
                int ceilNum = cachedAds.size() > cacheLimit ? cachedAds.size() : cacheLimit;

                //there is a chance that current loadAttempts will be greater than cache limit.
                //so, use modulo of cached ads count OR cache limit
                int cacheIndex = loadAttempts % ceilNum;

                //if we have less items in cache than ceilnum, and current iteration index is in range
                if (cacheIndex < cachedAds.size() && cachedAds.get(cacheIndex) != null) {

                    //then show a fill from cache
                    View view = cachedAds.get(cacheIndex).view;

                    final View currentView = view;

                    //if current view is attached to some parent
                    ViewGroup parent = (ViewGroup) currentView.getParent();
                    // A view can have only one parent, so it is detached from the slot where it
                    // was last shown before being added here. The spacers of that old slot are
                    // hidden as well.
                    if (parent != null) {
                        //remove it
                        parent.removeView(currentView);
                        //remove label from parent before other group change
                        setLabelVisibility(parent, View.GONE);
                    }

                    //remove all the views from current group
                    group.removeAllViews();

                    //add current view to group
                    group.addView(currentView);

                    //set visibility back
                    setLabelVisibility(group, View.VISIBLE);

                    return view;
                }
            }

            //make sure to clear ad labels when there is no view
            setLabelVisibility(group, View.GONE);
        }

        return null;
    }

    /**
     * Defaults to BannerType.BANNER.
     */
    public void loadBanner(final ViewGroup bannerViewGroup) {
        loadBanner(bannerViewGroup, BannerType.BANNER);
    }

    /**
     * Builds the fallback queue in order: the chosen config first, then the vendor type when the
     * user ad was picked, then WellaRenAd when applicable. Loading then starts from the head of the
     * queue.
     */
    public void loadBanner(final ViewGroup bannerViewGroup, final BannerType bannerType) {

        // Without sync metadata no config can be built, and the queue steps below would
        // dereference it.
        if (appContext.metadataAppSync == null) {
            return;
        }

        final AdConfig adConfig = getAdConfig();

        final LinkedList<AdConfig> adQueue = new LinkedList<>();

        // A null config, from invalid metadata or a thrown error, adds nothing here; the vendor
        // entry below then heads the queue.
        if (adConfig != null) {
            //add this guy into the list too
            adQueue.add(adConfig);
        }

        try {
            //if adconfig not enabled, this will not be called
            //if adconfig enabled and user ad true, it will be called as fallback
            if (adConfig == null || (adConfig.userAd && adConfig.enabled)) {
                //if adconfig is null load vendor otherwise will load only when user ad is true
                if (appContext.metadataAppSync == null || TextUtils.isEmpty(appContext.metadataAppSync.VendorAdType)) {
                    //must be initialized before ads load
                }
                else {
                    // The vendor fallback entry, which always uses vendor ids and never the user
                    // ids.
                    AdConfig t = new AdConfig();
                    t.userAd = false;
                    t.adType = appContext.metadataAppSync.VendorAdType;
                    t.enabled = true;
                    adQueue.add(t);
                }
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }

        try {
            //if adconfig not enabled (vendor variable) don't load wellaren vendor
            //if adconfig is null load wellaren vendor
            if (adConfig == null || !(!adConfig.enabled || (appContext.metadataAppSync.VendorAdType != null && appContext.metadataAppSync.VendorAdType.equals("WellaRenAd")))) {
                // Reached when there is no config, or when the config is enabled and the vendor
                // type is not already WellaRenAd; both URIs must be set. Example: a picked user
                // AdmobAd, vendor FacebookAd and both URIs set give the queue [user AdmobAd,
                // vendor FacebookAd, WellaRenAd].
                if (!TextUtils.isEmpty(appContext.metadataAppSync.VendorWellaRenAdBannerUri) && !TextUtils.isEmpty(appContext.metadataAppSync.VendorWellaRenAdClickUri)) {
                    AdConfig t = new AdConfig();
                    t.userAd = false;
                    t.adType = "WellaRenAd";
                    t.enabled = true;
                    adQueue.add(t);
                }
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }

        try {
            // A disabled head config makes loadFromQueue return at once, so no ad loads at all
            // when IsShowAd is false.
            loadFromQueue(adQueue, bannerViewGroup, bannerType);
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    public void release() {
    }

    /**
     * Polls one config and starts the matching loader, passing the same queue so that the loader's
     * failure callback can come back here for the next entry. A config that cannot be used,
     * because it is disabled or lacks its id or banner URI, ends the chain without trying later
     * entries.
     */
    public void loadFromQueue(final LinkedList<AdConfig> adQueue, final ViewGroup bannerViewGroup, final BannerType bannerType) {
        if (adQueue == null || adQueue.size() == 0) {
            return;
        }

        //dequeue
        AdConfig adConfig = adQueue.poll();

        if (adConfig == null) {
            return;
        }

        if (!adConfig.enabled) {
            return;
        }

        String adType = adConfig.adType;
        if (TextUtils.isEmpty(adType)) {
            //default to admob
            adConfig.adType = "AdmobAd";
            adType = adConfig.adType;
        }

        //check for facebook ad
        if (adType.equals("FacebookAd")) {

            String adId;

            // The user flag picks between the user and vendor Audience Network ids, with no
            // fallback between them.
            if (adConfig.userAd) {
                adId = appContext.metadataAppSync.UserFacebookAdId;
            } else {
                adId = appContext.metadataAppSync.VendorFacebookAdId;
            }

            if (TextUtils.isEmpty(adId)) {
                return;
            }

            loadFacebookBanner(bannerViewGroup, adId, bannerType, adQueue);
        } else {
            if (adType.equals("AdmobAd")) {

                String adid;

                // AdMob ids fall back across sources: a user config uses the vendor banner id when
                // its own is empty, and a vendor config uses the user id.
                if (adConfig.userAd) {
                    adid = appContext.metadataAppSync.UserAdmobIdBanner;

                    if (TextUtils.isEmpty(adid)) {
                        if (!TextUtils.isEmpty(appContext.metadataAppSync.VendorAdmobIdBanner)) {
                            adid = appContext.metadataAppSync.VendorAdmobIdBanner;
                        }
                    }
                } else {
                    adid = appContext.metadataAppSync.VendorAdmobIdBanner;
                    if (TextUtils.isEmpty(adid)) {
                        if (!TextUtils.isEmpty(appContext.metadataAppSync.UserAdmobIdBanner)) {
                            adid = appContext.metadataAppSync.UserAdmobIdBanner;
                        }
                    }
                }

                if (TextUtils.isEmpty(adid)) {
                    return;
                }

                loadAdmobBanner(bannerViewGroup, adid, bannerType, adQueue);
            } else {
                // Any type other than FacebookAd or AdmobAd is loaded as an WellaRenAd.
                String wellaRenAdUri = appContext.metadataAppSync.VendorWellaRenAdBannerUri;
                String wellaRenAdClickUrl = appContext.metadataAppSync.VendorWellaRenAdClickUri;
                //make sure uris are set to correct values
                if (TextUtils.isEmpty(wellaRenAdUri)) {
                    return;
                }

                // The click URI is passed on even when empty; only the banner URI is required.
                loadWellaRenBanner(bannerViewGroup, wellaRenAdUri, wellaRenAdClickUrl, bannerType, adQueue);
            }
        }
    }

    /**
     * Follows the same steps as loadFacebookBanner for Google Mobile Ads: cache check, size
     * choice, then an asynchronous request whose failure continues the queue.
     */
    public void loadAdmobBanner(final ViewGroup group, String admobAdId, final BannerType bannerType, final LinkedList<AdConfig> adQueue) {

        try {
            if (getCachedView(group) != null) {
                return;
            }

            if (!appContext.shouldLoadAds()) {
                return;
            }

            com.google.android.gms.ads.AdView adView;

            // RECTANGLE maps to MEDIUM_RECTANGLE and LARGE_BANNER to LARGE_BANNER. BANNER is
            // BANNER on every screen category, and SMART becomes SMART_BANNER on categories 4 and
            // 3 and BANNER on any other.
            if (bannerType == BannerType.RECTANGLE) {
                // Built with the application context, whereas the Audience Network view uses the
                // group's context.
                adView = new com.google.android.gms.ads.AdView(appContext);
                adView.setAdUnitId(admobAdId);
                adView.setAdSize(com.google.android.gms.ads.AdSize.MEDIUM_RECTANGLE);
            } else if (bannerType == BannerType.LARGE_BANNER) {
                adView = new com.google.android.gms.ads.AdView(appContext);
                adView.setAdUnitId(admobAdId);
                adView.setAdSize(com.google.android.gms.ads.AdSize.LARGE_BANNER);
            } else if (bannerType == BannerType.BANNER) {
                if (appContext.screenSizeCategory == 4) {
                    adView = new com.google.android.gms.ads.AdView(appContext);
                    adView.setAdUnitId(admobAdId);
                    adView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
                } else if (appContext.screenSizeCategory == 3) {
                    adView = new com.google.android.gms.ads.AdView(appContext);
                    adView.setAdUnitId(admobAdId);
                    adView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
                } else {
                    adView = new com.google.android.gms.ads.AdView(appContext);
                    adView.setAdUnitId(admobAdId);
                    adView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
                }
            } else {
                if (appContext.screenSizeCategory == 4) {
                    adView = new com.google.android.gms.ads.AdView(appContext);
                    adView.setAdUnitId(admobAdId);
                    adView.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
                } else if (appContext.screenSizeCategory == 3) {
                    adView = new com.google.android.gms.ads.AdView(appContext);
                    adView.setAdUnitId(admobAdId);
                    adView.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
                } else {
                    adView = new com.google.android.gms.ads.AdView(appContext);
                    adView.setAdUnitId(admobAdId);
                    adView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
                }
            }

            adView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            final com.google.android.gms.ads.AdView finalAdView = adView;
            adView.setAdListener(new com.google.android.gms.ads.AdListener() {

                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                }

                @Override
                public void onAdLoaded() {
                    try {
                        addAdView(finalAdView, group, CachedAd.AdSource.Admob);
                    } catch (Exception ex) {
                        ErrorLogger.log(ex);
                    }
                    super.onAdLoaded();
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);

                    //find another
                    setLabelVisibility(group, View.GONE);
                    loadFromQueue(adQueue, group, bannerType);
                }
            });

            // When GDPR handling is on and consent is absent, the AdMob adapter extra npa set to 1
            // asks for non-personalized ads. Otherwise a plain request is sent.
            if (appContext.metadata.MetadataSetting.IsGDPREnabled && !ConsentHelper.getInstance().hasConsent()) {
                Bundle extras = new Bundle();
                extras.putString("npa", "1");

                final AdRequest adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();

                adView.loadAd(adRequest);
            } else {
                final AdRequest adRequest = new AdRequest.Builder()
                        .build();
                adView.loadAd(adRequest);
            }
        } catch (
                Exception ex) {
            ErrorLogger.log(ex);
        } finally {
            loadAttempts++;
        }

    }

    /**
     * Looks up the ad_label and ad_view_bottom spacers under group's parent, the layout
     * createAdContainer builds when group is its ad_view_layout wrapper. A parentless group or
     * missing spacers are ignored. A parent that is not a ViewGroup makes the cast throw.
     */
    public final void setLabelVisibility(ViewGroup group, int visibility) {

        ViewGroup layout = (ViewGroup) group.getParent();
        if (layout != null) {
            View label = layout.findViewById(R.id.ad_label);
            if (label != null) {
                label.setVisibility(visibility);
            }

            View bottom = layout.findViewById(R.id.ad_view_bottom);

            if (bottom != null) {
                bottom.setVisibility(visibility);
            }
        }
    }

    /**
     * Records adView in cachedAds unless cacheLimit is negative, then attaches it to group with a
     * 500 ms fade-in when it has no parent yet. Duplicate views are matched by identity and
     * recorded only once. With cacheLimit 0 the list is cleared first, so it ends up holding just
     * this view.
     */
    public final void addAdView(View adView, ViewGroup group, CachedAd.AdSource adSource) {

        if (cacheLimit >= 0) {
            boolean alreadyAdded = false;
            //loop through cached items and find out if this ad is already present
            if (cacheLimit != 0) {
                for (CachedAd existing : cachedAds) {
                    if (existing.view == adView) {
                        alreadyAdded = true;
                        break;
                    }
                }
            } else {
                //remove all items because noone else will do it!
                cachedAds.clear();
            }

            if (!alreadyAdded) {
                CachedAd cachedAd = new CachedAd();
                cachedAd.view = adView;
                cachedAd.createdAt = new Date();

                cachedAds.add(cachedAd);
            }
        }

        //lets load the ad immediately if we can
        if (group != null) {

            //if the view is already inside a group, leave it there
            boolean inGroup = adView.getParent() != null;

            if (!inGroup) {
                //show the labels of this group
                setLabelVisibility(group, View.VISIBLE);

                group.setVisibility(View.VISIBLE);

                // remove old ads
                group.removeView(group.getChildAt(0));

                ViewGroup oldParent = (ViewGroup) adView.getParent();

                if (oldParent != null) {
                    oldParent.removeView(adView);
                }

                group.addView(adView);

                // Alpha is set to zero before the view becomes visible, so it does not flash at
                // full opacity before the fade starts.
                adView.setAlpha(0.0f);
                adView.setVisibility(View.VISIBLE);

                adView.animate()
                        .alpha(1.0f)
                        .setDuration(500)
                        .setListener(null);
            }

        }

        //increment the number of ads we have viewed
        viewCount++;
    }

    //returns the image view that shows the banner
    public View loadWellaRenBanner(final ViewGroup group, final String wellaRenAdUri, final String wellaRenAdClickUrl, final BannerType bannerType, final LinkedList<AdConfig> adQueue) {

        // Image banners never pass through addAdView, so they are never cached and never advance
        // loadAttempts. The spacers stay hidden until the image is set.
        setLabelVisibility(group, View.GONE);

        final GenericDraweeHierarchyBuilder builder =
                new GenericDraweeHierarchyBuilder(appContext.getResources());

        // The hierarchy's own fade is turned off; the group-level fade in the listener is used
        // instead.
        builder.setFadeDuration(0);
        builder.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        GenericDraweeHierarchy hierarchy = builder.build();

        // Built with the application context, like the AdMob view.
        final SimpleDraweeView image = new SimpleDraweeView(appContext, hierarchy);

        final RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        image.setLayoutParams(imageLayoutParams);
        // The image is attached right away, in place of any earlier ad, and its final size is set
        // once the image loads.
        group.removeAllViews();
        group.addView(image);

        BaseControllerListener listener = new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable anim) {
                if (imageInfo == null) {
                    return;
                }

                // Once the image is set, its size is fixed at 320 by 50 dp on small screens and
                // 320 by 100 dp otherwise, whatever the image's own size. A null imageInfo leaves
                // the wrap-content size and the spacers hidden.
                if (appContext.isSmallScreen) {
                    RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(DisplayUtils.dpToPx(appContext, 320), DisplayUtils.dpToPx(appContext, 50));
                    image.setLayoutParams(param);
                } else {
                    RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(DisplayUtils.dpToPx(appContext, 320), DisplayUtils.dpToPx(appContext, 100));
                    image.setLayoutParams(param);
                }

                setLabelVisibility(group, View.VISIBLE);
                group.setVisibility(View.VISIBLE);

                // The whole group fades in over 500 ms, not only the image.
                group.setAlpha(0.0f);
                group.animate()
                        .alpha(1.0f)
                        .setDuration(500);
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
                // The failed image is removed before the next queued config runs, so the next
                // loader starts from an empty slot.
                setLabelVisibility(group, View.GONE);
                group.removeView(image);

                loadFromQueue(adQueue, group, bannerType);
            }
        };

        final AbstractDraweeControllerBuilder controllerBuilder =
                Fresco.newDraweeControllerBuilder();

        controllerBuilder.setControllerListener(listener);
        ((PipelineDraweeControllerBuilder) controllerBuilder).setAutoPlayAnimations(true);

        // Setting the controller ties the URI request to this view, and the auto-play flag set
        // above makes animated images play without a manual start.
        image.setController(((PipelineDraweeControllerBuilder) controllerBuilder).setUri(Uri.parse(wellaRenAdUri)).build());

        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    // Any exception from parsing the URI or starting the activity, such as having
                    // no app able to open it, is logged and the click is ignored.
                    i.setData(Uri.parse(wellaRenAdClickUrl));
                    // Started from the application context, not an activity, so in a task of its own.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    appContext.startActivity(i);
                } catch (Exception ex) {
                    ErrorLogger.log(ex);
                }
            }
        });

        // The image is already inside group when returned, so callers need not add it.
        return image;
    }

    /**
     * Builds a vertical container holding a 16 dp top spacer, the ad_view_layout wrapper meant as
     * the ad slot, and a 16 dp bottom spacer. Both spacers stay GONE until setLabelVisibility
     * shows them.
     */
    public static View createAdContainer(ApplicationContext context) {
        LinearLayout adViewLayout = new LinearLayout(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        adViewLayout.setLayoutParams(params);

        adViewLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        //set orientation to vertical, to A) add banner in top, and bottom. B) center the ad-view element
        adViewLayout.setOrientation(LinearLayout.VERTICAL);

        adViewLayout.setId(R.id.ad_root);

        RelativeLayout adViewWrapper = new RelativeLayout(context);

        RelativeLayout.LayoutParams wrapperParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        wrapperParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        adViewWrapper.setLayoutParams(wrapperParams);

        adViewWrapper.setGravity(Gravity.CENTER_HORIZONTAL);

        adViewWrapper.setId(R.id.ad_view_layout);

        View adViewTop = new View(context);
        adViewTop.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                DisplayUtils.dpToPx(context, 16)));

        // setLabelVisibility finds this spacer by the ad_label id, so this id and the bottom one
        // must match the ids it searches for.
        adViewTop.setId(R.id.ad_label);
        adViewTop.setVisibility(View.GONE);

        View adViewBottom = new View(context);
        adViewBottom.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                DisplayUtils.dpToPx(context, 16)));

        adViewBottom.setId(R.id.ad_view_bottom);
        adViewBottom.setVisibility(View.GONE);

        // The order top, wrapper, bottom puts the spacers directly above and below the ad.
        adViewLayout.addView(adViewTop);
        adViewLayout.addView(adViewWrapper);
        adViewLayout.addView(adViewBottom);

        return adViewLayout;
    }
}
