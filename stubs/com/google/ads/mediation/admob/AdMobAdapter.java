// Stand-in for the Google Mobile Ads SDK's AdMob adapter (not served): only a key for
// AdRequest.Builder.addNetworkExtrasBundle.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
