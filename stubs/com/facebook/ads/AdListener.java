// Stand-in for the Facebook Audience Network SDK (not served); not the real SDK: a plain
// placeholder banner that reports loaded, unless a test called AdView.failNextLoad().
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
