// Stand-in for the Google Mobile Ads SDK (not served); not the real SDK: a plain placeholder
// banner that reports loaded, unless a test called AdView.failNextLoad().
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdImpression() {
    }
}
