package lib.core.ads;

import android.content.Context;

import com.facebook.ads.AudienceNetworkAds;

import lib.privacy.consent.ConsentHelper;

/**
 * Prepares what banners need before they load: the consent state and the Audience Network SDK.
 */
public class AdsBannerHelper {

    /**
     * Consent is set up first. The SDK is initialized only if it isn't already, however often this
     * runs.
     */
    public static void init(Context context) {
        ConsentHelper.init(context);
        if (!AudienceNetworkAds.isInitialized(context)) {
            AudienceNetworkAds.buildInitSettings(context).initialize();
        }
    }
}
