// Stand-in for the Google Mobile Ads SDK (not served); not the real SDK: a plain placeholder
// banner that reports loaded, unless a test called AdView.failNextLoad().
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
    private static boolean failNextLoad;

    private final TextView placeholder;
    private AdListener adListener;

    /** For tests: the next loadAd of any AdView reports a failure instead of loading. */
    public static void failNextLoad() {
        failNextLoad = true;
    }

    public AdView(Context context) {
        super(context);
        placeholder = new TextView(context);
        placeholder.setText("Ad");
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setBackgroundColor(Color.LTGRAY);
        addView(placeholder);
        setAdSize(AdSize.BANNER);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
        float density = getResources().getDisplayMetrics().density;
        int width = adSize.getWidth() == AdSize.FULL_WIDTH ? LayoutParams.MATCH_PARENT : Math.round(adSize.getWidth() * density);
        // The SDK picks the smart banner's height by screen; here it is always 50.
        int height = Math.round((adSize.getHeight() == AdSize.AUTO_HEIGHT ? 50 : adSize.getHeight()) * density);
        placeholder.setLayoutParams(new LayoutParams(width, height));
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Reports the result to the listener later on the main thread, as the SDK does. */
    public void loadAd(AdRequest request) {
        final AdListener listener = adListener;
        final boolean fail = failNextLoad;
        failNextLoad = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (fail) {
                    listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                } else {
                    listener.onAdLoaded();
                    // The SDK calls this once the ad shows on screen.
                    listener.onAdImpression();
                }
            }
        });
    }
}
